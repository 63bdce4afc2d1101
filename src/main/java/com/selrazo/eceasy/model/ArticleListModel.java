/*
 * One page of article list entries together with a total count. total is stored on its own and is
 * not derived from the size of list.
 */
package com.selrazo.eceasy.model;

import java.util.List;

public class ArticleListModel {
    private List<ArticleListItemModel> list;
    private int total;

    public List<ArticleListItemModel> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<ArticleListItemModel> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
