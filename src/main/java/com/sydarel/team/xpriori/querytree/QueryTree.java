/*
 * Builds a tree of the element and attribute names beneath an XPath by querying the server through
 * the communicator. getQueryTree starts the recursion with no parent. getChildren parses each
 * reply, splits its first text node on commas and queries again for every element name, so it
 * makes one request per element found. toString walks the finished tree depth-first and prints
 * each tag's XPath, which is rebuilt from parent links.
 */
package com.sydarel.team.xpriori.querytree;

import com.sydarel.team.xpriori.XMLUtils;
import com.sydarel.team.xpriori.XprioriCommunicator;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QueryTree {
    /* ＜メンバ変数＞ */
    public List children;
    
    /* ＜コンストラクタ＞ */
    private QueryTree() {}
    
    /* ＜メソッド＞ */
    public static QueryTree getQueryTree(XprioriCommunicator comm, String xpath) {
        QueryTree queryTree = new QueryTree();
        // Top-level tags get a null parent, so getXPath renders them as "/name" without the xpath
        // prefix.
        queryTree.children = getChildren(comm, xpath, null);
        return queryTree;
    }

    private static List getChildren(XprioriCommunicator comm, String xpath, QueryTreeElement parent) {
        List children = new ArrayList();
        Document document = XMLUtils.loadXMLFromString(comm.queryTreeXML(xpath));
        // A null return, for a reply that does not parse or a root with no children, leaves the
        // caller's children field null; append handles that.
        if (document == null) { return null; }
        XMLUtils.removeBlankNode(document);
        Element root = document.getDocumentElement();
        if (! root.hasChildNodes()) { return null; }
        // The first child is read as a comma-separated list of names with newlines removed; for
        // example "a,@id,b" yields element a, attribute id and element b.
        String tagList = root.getFirstChild().getNodeValue().replaceAll("\n", "");
        StringTokenizer st = new StringTokenizer(tagList, ",");
        while (st.hasMoreTokens()) {
            String tagName = st.nextToken();
            // StringTokenizer never returns empty tokens, so charAt(0) always exists. A leading @
            // marks an attribute, which is stored without the @ and never expanded further.
            if (tagName.charAt(0) == '@') {
                QueryTreeAttribute newAttribute = new QueryTreeAttribute(tagName.substring(1));
                newAttribute.parent = parent;
                children.add(newAttribute);
            } else {
                QueryTreeElement newElement = new QueryTreeElement(tagName);
                newElement.parent = parent;
                children.add(newElement);
                // Each element adds one level to the query path; for xpath "/ND" and tag "a" the
                // next query is "/ND/a".
                newElement.children = getChildren(comm, xpath + "/" + tagName, newElement);
            }
        }
        return children;
    }

    /* Lists the XPath of every tag, one a line, as main prints it */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        append(buffer, children);
        return buffer.toString();
    }

    private static void append(StringBuffer buffer, List tags) {
        // The null check covers children lists that getChildren left null.
        for (int i = 0; tags != null && i < tags.size(); i++) {
            QueryTreeTag tag = (QueryTreeTag) tags.get(i);
            buffer.append(tag.getXPath()).append('\n');
            append(buffer, tag.children);
        }
    }

    /* ＜テストメソッド＞ */    
    public static void main(String [] args) {
        XprioriCommunicator comm = new XprioriCommunicator();
        comm.connect("localhost", 7700, "Administrator", "<password>");

        QueryTree queryTree = QueryTree.getQueryTree(comm,"/ND");
        System.out.println(queryTree);
    }
}
