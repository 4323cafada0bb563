/*
 * Calls XprioriCommunicator directly against a server restarted before the class and stopped after
 * it, covering document lists, queries and edits, and the dialogs that connect and query errors
 * open.
 */
package com.sydarel.team.xpriori;

import static com.sydarel.team.xpriori.TestSupport.PASSWORD;
import static com.sydarel.team.xpriori.TestSupport.answer;
import static com.sydarel.team.xpriori.TestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class XprioriCommunicatorIT {
	private static XprioriCommunicator comm;

	@BeforeAll
	public static void startServer() {
		comm = TestSupport.restartServer();
	}

	@AfterAll
	public static void stopServer() {
		TestSupport.stopServer();
	}

	@Test
	public void callsChangeWhatTheServerHolds() {
		// restartServer stored the book document first and then the article, so index 1 holds
		// DocID 2, with no source file name.
		XprioriCommunicator.StringIDPair[] all = comm.getDocumentList();
		assertEquals(2, all.length);
		assertEquals(2, all[1].docID);
		assertEquals("", all[1].sourceFileName);
		// Child names are gathered over both documents in store order, each name once.
		assertEquals("<Query-Tree>MetaData,book,article</Query-Tree>", comm.queryTreeXML("/ND"));
		comm.insertXML("/ND/article", "<note>new</note>");
		comm.modifyXML("/ND/book/@id", "b2");
		comm.deleteXML("/ND/book/author");
		assertEquals("<Query-Results>\n<note>new</note>\n</Query-Results>", comm.queryXML("/ND/article/note"));
		assertEquals("<Query-Results>\nb2\n</Query-Results>", comm.queryXML("/ND/book/@id"));
		assertEquals("<Query-Results>\n</Query-Results>", comm.queryXML("/ND/book/author"));
		// A third stored document takes DocID 3.
		assertTrue(comm.storeXML("<memo/>").contains("3"));
		assertEquals(3, comm.getDocumentList("/ND/MetaData[../memo]")[0].docID);
		// When no document matches, the list is null rather than an empty array.
		assertNull(comm.getDocumentList("/ND/MetaData[../none]"));
	}

	@Test
	public void connectErrorsShowTheirDialogs() throws Exception {
		int port;
		// Port 0 asks for a free port, which is released before connecting, so nothing should be
		// listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> noServer = answer("接続エラー", shell -> press(shell, "OK"));
		// connect reports the failure as false once its dialog has been answered.
		assertFalse(new XprioriCommunicator().connect("localhost", port, "Administrator", PASSWORD));
		List<String> wrongPassword = answer("認証エラー", shell -> press(shell, "OK"));
		assertFalse(new XprioriCommunicator().connect("localhost", 7700, "Administrator", "wrong"));
		assertFalse(noServer.isEmpty());
		assertFalse(wrongPassword.isEmpty());
	}

	@Test
	public void malformedXPathShowsItsDialog() {
		List<String> malformed = answer("Query Error", shell -> press(shell, "OK"));
		// A malformed XPath gives null, and the dialog's message ends with the XPath itself.
		assertNull(comm.queryXML("/ND["));
		assertTrue(malformed.contains("XPathに問題があります。/ND["), malformed.toString());
	}
}
