/*
 * Stand-in for the XPriori vendor's client library: talks to the stand-in
 * server stubs/xpriori/NeoServer.java over HTTP. Only the members that the
 * plug-in calls are here.
 */
package com.neocore.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SessionManagedNeoConnection {
	private final String baseURL;
	private String sid;

	public SessionManagedNeoConnection(String server, int port) throws IOException {
		baseURL = "http://" + server + ":" + port + "/";
		call("ping");
	}

	public String login(String user, String password) throws IOException {
		sid = call("login", "user", user, "password", password);
		return sid;
	}

	public void logout() throws IOException {
		call("logout", "sid", sid);
		sid = null;
	}

	public String queryXML(String xpath) throws IOException {
		return call("query", "sid", sid, "xpath", xpath);
	}

	public String queryTreeXML(String xpath) throws IOException {
		return call("queryTree", "sid", sid, "xpath", xpath);
	}

	public String insertXML(String xpath, String xml) throws IOException {
		return call("insert", "sid", sid, "xpath", xpath, "xml", xml);
	}

	public String modifyXML(String xpath, String xml) throws IOException {
		return call("modify", "sid", sid, "xpath", xpath, "xml", xml);
	}

	public String deleteXML(String xpath) throws IOException {
		return call("delete", "sid", sid, "xpath", xpath);
	}

	public String storeXML(String xml, String sourceFile, String unused) throws IOException {
		return call("store", "sid", sid, "xml", xml, "name", sourceFile);
	}

	/* Posts the named parameters to the command, answers the body or throws the server's error */
	private String call(String command, String... params) throws IOException {
		StringBuffer form = new StringBuffer();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		}
		int status;
		byte[] body;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseURL + command).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			status = connection.getResponseCode();
			InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			in.close();
			body = bytes.toByteArray();
		} catch (IOException e) {
			throw new NeoCommunicationException(e.toString());
		}
		String answer = new String(body, StandardCharsets.UTF_8);
		switch (status) {
		case 200:
			return answer;
		case 400:
			throw new NeoMalformedXPathException(answer);
		case 401:
			throw new NeoAuthorizationFailedException(answer);
		case 403:
			throw new NeoInvalidSessionException(answer);
		default:
			throw new NeoServerException(answer);
		}
	}
}
