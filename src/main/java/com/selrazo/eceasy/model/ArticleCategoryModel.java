/*
 * Holds a titled group of ArticleCategoryItemModel entries; the list is stored as given and is not
 * copied.
 */
package com.selrazo.eceasy.model;

import java.util.List;

public class ArticleCategoryModel {
    private String title;
    private List<ArticleCategoryItemModel> list;

    public List<ArticleCategoryItemModel> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public void setList(List<ArticleCategoryItemModel> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
