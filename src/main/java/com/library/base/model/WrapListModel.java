/*
 * Plain bean that pairs a list of items of type M with a total count, read and set through
 * accessors.
 */
package com.library.base.model;

import java.util.List;

public class WrapListModel<M> {
    private List<M> list;
    private int total;

    public List<M> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<M> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
