/*
 * Loads a small document from a temporary file, strips its whitespace-only text nodes, writes it
 * back out and parses the result again.
 */
package com.sydarel.team.xpriori;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

public class XMLUtilsIT {
	@Test
	public void loadsRemovesBlankNodesAndWrites() throws Exception {
		File file = File.createTempFile("xmlutils", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<a>\n\t<b> x </b>\n  <c/>\n</a>");
		Document document = XMLUtils.loadXMLFromFile(file.getPath());
		// Five children: the whitespace before b, b, the whitespace between, c, and the newline
		// before the closing tag.
		assertEquals(5, document.getDocumentElement().getChildNodes().getLength());
		XMLUtils.removeBlankNode(document);
		// The " x " inside b stays, because it is not blank.
		assertEquals(2, document.getDocumentElement().getChildNodes().getLength());
		String written = XMLUtils.writeXML(document.getDocumentElement());
		// The substring skips whatever is written before the root, such as a declaration.
		assertEquals("<a><b> x </b><c/></a>", written.substring(written.indexOf("<a>")));
		assertEquals("b", XMLUtils.loadXMLFromString(written).getDocumentElement().getFirstChild().getNodeName());
	}
}
