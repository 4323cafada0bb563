/*
 * An attribute node whose XPath is its parent's path followed by /@name, for example /ND/a/@id, or
 * just /@id when it has no parent.
 */
package com.sydarel.team.xpriori.querytree;

public class QueryTreeAttribute extends QueryTreeTag {
    /* ＜コンストラクタ＞ */
    public QueryTreeAttribute(String _name) {
        super(_name);
    }
    
    /* ＜オーバライドメソッド＞ */
    public String getXPath() {
        if (parent != null) {
            return parent.getXPath() + "/@" + name;
        } else {
            return "/@" + name;
        }
    }
}
