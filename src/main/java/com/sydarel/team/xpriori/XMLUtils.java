/*
 * Static helpers for DOM handling: build a namespace-aware, non-validating parser with external
 * entities and external DTD loading turned off, parse XML from a file path or a string, strip
 * whitespace-only text nodes from a tree, and write a node back out as text. Failures are printed,
 * then reported as null from the loaders or as an empty string from the writer, so callers check
 * for those values instead of catching exceptions.
 */
package com.sydarel.team.xpriori;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XMLUtils {
	
	public static DocumentBuilder getDocumentBuilder() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		dbf.setIgnoringElementContentWhitespace(true);
		// Each feature is switched off in turn; if the parser rejects one, the calls after it in
		// this block are skipped and the parser keeps its defaults for them.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features; keep its defaults
		}
		try {
			return dbf.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Document loadXMLFromFile(String xmlFileName) {
        Document doc;
		try {
            DocumentBuilder db = getDocumentBuilder();
			doc = db.parse(new File(xmlFileName));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return doc;
	}
	
	public static Document loadXMLFromString(String xmlData) {
		DocumentBuilder db = getDocumentBuilder();
		Document doc;
		try {
			doc = db.parse(new InputSource(new StringReader(xmlData)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return doc;
	}
	
	public static void removeBlankNode(Node node) {
		if (node.hasChildNodes()) {
			NodeList nodes = node.getChildNodes();
			// Walks the children from last to first because removing a child shifts the indices of
			// later ones; going forward would skip the node after each removed one.
			for (int i = nodes.getLength() - 1; i >= 0; --i) {
				Node cnode = nodes.item(i);
				removeBlankNode(cnode);
			}
		} else if (node instanceof Text) {
			String value = node.getNodeValue();
			value = value.replace('\n', ' ');
			value = value.replace('\t', ' ');
			// trim drops leading and trailing characters up to space, so a node holding only
			// newlines, tabs and spaces ends up empty and is detached from its parent.
			String removed = value.trim();
			if (removed.equals("")) {
				node.getParentNode().removeChild(node);
			}
		}
	}
	
	public static String writeXML(Node node) {
		try {
			StringWriter sw = new StringWriter();
	        TransformerFactory tff = TransformerFactory.newInstance();
	        // A transformer created without a stylesheet is an identity transform, so the node's
	        // markup is copied unchanged into the string writer.
	        Transformer tf = tff.newTransformer();
	        DOMSource src = new DOMSource();
	        src.setNode(node);
	        StreamResult target = new StreamResult();
	        target.setWriter(sw);
	        tf.transform(src, target);
	    	return sw.toString();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return "";
	}
}
