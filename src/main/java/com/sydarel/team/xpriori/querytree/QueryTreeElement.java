/*
 * An element node whose XPath is its parent's path followed by /name, for example /ND/a/b, or just
 * /b when it has no parent.
 */
package com.sydarel.team.xpriori.querytree;

public class QueryTreeElement extends QueryTreeTag {
    /* ＜コンストラクタ＞ */
    public QueryTreeElement(String _name) {
        super(_name);
    }

    /* ＜オーバライドメソッド＞ */
    public String getXPath() {
        if (parent != null) {
            return parent.getXPath() + "/" + name;
        } else {
            return "/" + name;
        }
    }
}
