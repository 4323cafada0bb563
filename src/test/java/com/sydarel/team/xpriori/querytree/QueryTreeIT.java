/*
 * Builds the query tree of /ND from the server restarted for the class and checks its order and
 * XPaths, and that QueryTree.main prints those paths.
 */
package com.sydarel.team.xpriori.querytree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydarel.team.xpriori.TestSupport;
import com.sydarel.team.xpriori.XprioriCommunicator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class QueryTreeIT {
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
	public void mainPrintsTheQueryTreeOfND() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured, then restored in finally, so a failing main does not leave
		// it redirected for later tests.
		System.setOut(new PrintStream(printed, true));
		try {
			QueryTree.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("/book\n/book/@id\n/book/title\n"), printed.toString());
	}

	@Test
	public void elementsAndAttributesGiveTheirXPaths() {
		QueryTree tree = QueryTree.getQueryTree(comm, "/ND");
		// The order follows the server's answer: MetaData, book, article, and under book the
		// attribute id comes before the element title.
		QueryTreeElement book = (QueryTreeElement) tree.children.get(1);
		QueryTreeAttribute id = (QueryTreeAttribute) book.children.get(0);
		QueryTreeElement title = (QueryTreeElement) book.children.get(1);
		assertEquals("/book", book.getXPath());
		assertEquals("/book/@id", id.getXPath());
		assertEquals("/book/title", title.getXPath());
		// A leaf element has null children, not an empty list.
		assertNull(title.children);
		assertEquals(3, tree.children.size());
	}
}
