/*
 * Pairs a generic list of items with a separate total count; the two are set independently, so
 * total need not match the list's size.
 */
package com.selrazo.eceasy.model;

import java.util.List;

/**
 * Description: 数据包装类
 */
public class WrapListModel<M> {
    /**
     * Defaults to zero until setTotal runs.
     */
    private int total;
    private List<M> list;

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
