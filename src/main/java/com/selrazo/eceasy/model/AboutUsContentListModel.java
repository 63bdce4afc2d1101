/*
 * Wraps a list of AboutUsContentModel entries so it can be read or replaced as one value.
 */
package com.selrazo.eceasy.model;

import java.util.List;

/**
 * Description: 关于我们 列表 内容                             <br>
 */
public class AboutUsContentListModel {
    /**
     * Null until setList runs; the setter stores the given list itself, not a copy.
     */
    private List<AboutUsContentModel> list;

    public List<AboutUsContentModel> getList() {
        return list;
    }

    public void setList(List<AboutUsContentModel> list) {
        this.list = list;
    }
}
