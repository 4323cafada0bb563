/*
 * Base of the query-tree nodes. It holds the name, the child list that QueryTree fills in, and the
 * parent link from which subclasses build their XPath recursively.
 */
package com.sydarel.team.xpriori.querytree;

import java.util.ArrayList;
import java.util.List;

public abstract class QueryTreeTag {
    /* ＜メンバ変数＞ */
    public String name;
    public List children = new ArrayList();
    public QueryTreeTag parent;

    /* ＜コンストラクタ＞ */
    QueryTreeTag(String _name) {
        name = _name;
    }
    
    /* ＜抽象メソッド＞ */
    public abstract String getXPath();
}
