/*
 * Wraps one server session for XML storage: connect opens the connection and logs in, and every
 * other operation goes through the same session object, so connect must succeed before any of them
 * is called. Each operation catches its failures, shows an error dialog and returns null, with a
 * separate message for a malformed XPath where the session reports one; logout instead prints the
 * stack trace and returns false. getDocumentList turns a metadata query result into pairs of
 * document ID and source file.
 */
package com.sydarel.team.xpriori;

import com.neocore.httpclient.NeoAuthorizationFailedException;
import com.neocore.httpclient.NeoCommunicationException;
import com.neocore.httpclient.NeoConnectionPoolException;
import com.neocore.httpclient.NeoInvalidSessionException;
import com.neocore.httpclient.NeoMalformedXPathException;
import com.neocore.httpclient.NeoPoolClosedException;
import com.neocore.httpclient.NeoServerException;
import com.neocore.httpclient.NeoTransactionException;
import com.neocore.httpclient.SessionManagedNeoConnection;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XprioriCommunicator {
	
	private SessionManagedNeoConnection neosession;
	/**
	 * Session id returned by login; set only after a successful login.
	 */
	private String sid = null;
	
	public XprioriCommunicator() {
	}
	
	public boolean connect(String server, int port, String userId, String password) {
		try {
			// Failing to open the connection and failing to log in show different dialogs; after a
			// failed login the connection object stays assigned, but false is returned.
			neosession = new SessionManagedNeoConnection(server, port);
		} catch (Exception e) {
			MessageDialog.openError(null, "接続エラー", "サーバに接続できません " +
					"サーバ状態および接続情報を確認してください:");
			return false;
		}
		try {
			sid = neosession.login(userId, password);
		} catch(Exception e) {
			MessageDialog.openError(null, "認証エラー", "認証に失敗しました " +
					"接続情報を確認してください");
			return false;
		}
		return true;
	}
	
	public String deleteXML(String xpath) {
		try {
			return neosession.deleteXML(xpath);
		} catch (NeoMalformedXPathException e) {
			MessageDialog.openError(null, "Delete Error", "XPathに問題があります。" + xpath);
		} catch (Exception e) {
			MessageDialog.openError(null, "Delete Error", "Deleteに失敗しました。");
		}
		return null;
	}

	public StringIDPair[] getDocumentList() {
		return getDocumentList("/ND/MetaData");
	}
	
	public StringIDPair[] getDocumentList(String xpath) {
		// A failed query gives null, which reaches the parser inside its try block and so comes
		// back as a null document.
		Document document = XMLUtils.loadXMLFromString(queryXML(xpath));
		if (document == null) {
			return null;
		}
		// Blank text nodes are removed first, so the whitespace between metadata entries does not
		// add slots to the array.
		XMLUtils.removeBlankNode(document);
		Element root = document.getDocumentElement();
		NodeList nodes = root.getChildNodes();
		int nDocuments = nodes.getLength();
		if (nDocuments == 0) {
			return null;
		}
		// One slot per remaining child; a child that is not an element, such as a comment, leaves
		// its slot null.
		StringIDPair[] documentList = new StringIDPair[nDocuments];
		for (int i = 0; i < nDocuments; i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				Element metaDataElement = (Element) node;
				String sourceFile = "";
				// Defaults for a metadata entry that lacks SourceFile or DocID: an empty name and
				// ID 0.
				int docID = 0;
				for (int j = 0; j < metaDataElement.getChildNodes().getLength(); j++) {
					if (metaDataElement.getChildNodes().item(j) instanceof Element) {
						Element childElement = (Element) metaDataElement.getChildNodes().item(j);
						if (childElement.getTagName().equals("SourceFile") && childElement.getFirstChild() != null) {
							sourceFile = childElement.getFirstChild().getNodeValue();
						}
						if (childElement.getTagName().equals("DocID")) {
							// The DocID text must be a decimal integer; parseInt throws otherwise,
							// and that exception is not caught here.
							docID = Integer.parseInt(childElement.getFirstChild().getNodeValue());
						}
					}
				}
				documentList[i] = new StringIDPair(docID, sourceFile);
			}
		}
		return documentList;
	}
	
	public String insertXML(String xpath, String xml) {
		try {
			return neosession.insertXML(xpath, xml);
		} catch (NeoMalformedXPathException e) {
			MessageDialog.openError(null, "Insert Error", "XPathに問題があります。" + xpath);
		} catch (Exception e) {
			MessageDialog.openError(null, "Insert Error", "Insertに失敗しました。");
		}
		return null;
	}
	
	public boolean logout() {
		try {
			// Every listed exception is only printed, and any of them makes the method return
			// false, so the view keeps its connection.
			neosession.logout();
			return true;
		} catch (NeoServerException e) {
			e.printStackTrace();
		} catch (NeoCommunicationException e) {
			e.printStackTrace();
		} catch (NeoTransactionException e) {
			e.printStackTrace();
		} catch (NeoInvalidSessionException e) {
			e.printStackTrace();
		} catch (NeoAuthorizationFailedException e) {
			e.printStackTrace();
		} catch (NeoPoolClosedException e) {
			e.printStackTrace();
		} catch (NeoConnectionPoolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String modifyXML(String xpath, String xml) {
		try {
			return neosession.modifyXML(xpath, xml);
		} catch(NeoMalformedXPathException e) {
			MessageDialog.openError(null, "Modify Error", "XPathに問題があります。" + xpath);
		} catch(Exception e) {
			// Unlike the other operations, the modify error also shows the exception message on a
			// second line.
			MessageDialog.openError(null, "Modify Error", "Modifyに失敗しました。" + "\n" + e.getMessage());
		}
		return null;
	}
	
	public String queryTreeXML(String xpath) {
		try {
			return neosession.queryTreeXML(xpath);
		} catch (NeoMalformedXPathException e) {
			MessageDialog.openError(null, "Query Error", "XPathに問題があります。" + xpath);
		} catch (Exception e) {
			MessageDialog.openError(null, "Query Error", "Queryに失敗しました。");
		}
		return null;
	}

	public String queryXML(String xpath) {
		try {
			return neosession.queryXML(xpath);
		} catch (NeoMalformedXPathException e) {
			MessageDialog.openError(null, "Query Error", "XPathに問題があります。" + xpath);
		} catch (Exception e) {
			MessageDialog.openError(null, "Query Error", "Queryに失敗しました。");
		}
		return null;
	}
	
	public String storeXML(String xml) {
		try {
			// Every failure here, including a problem with the XPath, shows the same error
			// message.
			return neosession.storeXML(xml, null, null);
		} catch (Exception e) {
			MessageDialog.openError(null, "Store Error", "Storeに失敗しました。");
			return null;
		}
	}

	/**
	 * Inner, non-static class, so each pair is created through a communicator instance; the view
	 * passes these pairs to the document list dialog.
	 */
	public class StringIDPair {
		public int docID;
		public String sourceFileName;
		public StringIDPair(int docID, String sourceFileName) {
			this.docID = docID;
			this.sourceFileName = sourceFileName;
		}
	}
}
