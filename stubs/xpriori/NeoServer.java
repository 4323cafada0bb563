/*
 * Stand-in for the XPriori XML database server, JDK only: run with
 * `java NeoServer.java [settings file]` (NeoServer.properties by default).
 * It listens on loopback at the setting "port" (7700 by default), takes the
 * accounts of the settings "user.<name>=<password>" and keeps the documents in
 * memory, each as <ND><MetaData><DocID/><SourceFile/></MetaData>document</ND>.
 * Commands are HTTP POSTs of form parameters to /<command>: ping,
 * login(user, password), logout, query, queryTree, insert, modify, delete
 * (sid, xpath, xml) and store(sid, xml, name). An error answers 400 for a
 * malformed XPath, 401 for a failed login, 403 for an unknown session and
 * 500 for anything else.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NeoServer {
	private final Properties settings = new Properties();
	private final Set<String> sessions = new HashSet<>();
	private final List<Document> documents = new ArrayList<>();
	private int lastDocID = 0;

	public static void main(String[] args) throws Exception {
		NeoServer server = new NeoServer();
		try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "NeoServer.properties")) {
			server.settings.load(reader);
		}
		int port = Integer.parseInt(server.settings.getProperty("port", "7700"));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("NeoServer listening on port " + port);
	}

	private void handle(HttpExchange exchange) {
		int status = 200;
		String answer;
		try {
			Map<String, String> params = new HashMap<>();
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
			answer = run(exchange.getRequestURI().getPath().substring(1), params);
		} catch (XPathExpressionException e) {
			status = 400;
			answer = "Malformed XPath: " + e.getMessage();
		} catch (SecurityException e) {
			status = e.getMessage().startsWith("login") ? 401 : 403;
			answer = e.getMessage();
		} catch (Exception e) {
			status = 500;
			answer = e.toString();
		}
		try (OutputStream out = exchange.getResponseBody()) {
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			out.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String run(String command, Map<String, String> params) throws Exception {
		if (command.equals("ping")) {
			return "<NeoServer/>";
		}
		if (command.equals("login")) {
			String password = settings.getProperty("user." + params.get("user"));
			if (password == null || !password.equals(params.get("password"))) {
				throw new SecurityException("login failed for " + params.get("user"));
			}
			String sid = UUID.randomUUID().toString();
			sessions.add(sid);
			return sid;
		}
		if (!sessions.contains(params.get("sid"))) {
			throw new SecurityException("invalid session");
		}
		String xml = params.get("xml");
		if (command.equals("logout")) {
			sessions.remove(params.get("sid"));
			return "<Logout/>";
		}
		if (command.equals("store")) {
			Document nd = parse("<ND><MetaData><DocID>" + ++lastDocID + "</DocID><SourceFile/></MetaData></ND>");
			nd.getElementsByTagName("SourceFile").item(0).setTextContent(params.get("name"));
			nd.getDocumentElement().appendChild(imported(nd.getDocumentElement(), xml));
			documents.add(nd);
			return "<Stored DocID=\"" + lastDocID + "\"/>";
		}
		List<Node> matches = select(params.get("xpath"));
		StringBuilder result = new StringBuilder();
		if (command.equals("query")) {
			result.append("<Query-Results>");
			for (Node node : matches) {
				result.append('\n').append(node instanceof Element ? write(node) : escape(node.getNodeValue()));
			}
			return result.append("\n</Query-Results>").toString();
		}
		if (command.equals("queryTree")) {
			Set<String> names = new LinkedHashSet<>();
			for (Node node : matches) {
				NamedNodeMap attributes = node.getAttributes();
				for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
					names.add("@" + attributes.item(i).getNodeName());
				}
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Element) {
						names.add(child.getNodeName());
					}
				}
			}
			return "<Query-Tree>" + String.join(",", names) + "</Query-Tree>";
		}
		int count = 0;
		for (Node node : matches) {
			switch (command) {
			case "delete":
				if (node instanceof Attr) {
					((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
				} else {
					node.getParentNode().removeChild(node);
				}
				break;
			case "modify":
				if (node instanceof Attr) {
					node.setNodeValue(xml);
				} else {
					node.getParentNode().replaceChild(imported(node, xml), node);
				}
				break;
			case "insert":
				node.appendChild(imported(node, xml));
				break;
			default:
				throw new IllegalArgumentException("unknown command " + command);
			}
			count++;
		}
		return "<Results command=\"" + command + "\" count=\"" + count + "\"/>";
	}

	/* Evaluates the XPath against every ND and joins the matches in store order */
	private List<Node> select(String xpath) throws XPathExpressionException {
		XPathExpression expression = XPathFactory.newInstance().newXPath().compile(xpath);
		List<Node> matches = new ArrayList<>();
		for (Document nd : documents) {
			NodeList nodes = (NodeList) expression.evaluate(nd, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				matches.add(nodes.item(i));
			}
		}
		return matches;
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/* Parses the given XML into a node of the target's document */
	private static Node imported(Node target, String xml) throws Exception {
		return target.getOwnerDocument().importNode(parse(xml).getDocumentElement(), true);
	}

	private static String write(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
