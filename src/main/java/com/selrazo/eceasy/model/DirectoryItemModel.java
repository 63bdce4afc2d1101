/*
 * Holds one directory entry from data, an id, name, article count and favorite flag, plus a
 * selection flag used only on the client side.
 */
package com.selrazo.eceasy.model;

/**
 * 科普文目录
 */

public class DirectoryItemModel {

    /**
     * 文章栏目id
     */
    private int id;
    /**
     * 目录名称
     */
    private String name;
    /**
     * 文章数量
     */
    private int article_num;
    /**
     * 是否关注
     */
    private boolean is_favors;

    /**
     * Not covered by the other field comments; starts false and changes only through setSelected.
     */
    private boolean isSelected;

    public int getArticle_num() {
        return article_num;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The boolean getter keeps the field's underscore name, giving isIs_favors.
     */
    public boolean isIs_favors() {
        return is_favors;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public void setArticle_num(int article_num) {
        this.article_num = article_num;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_favors(boolean is_favors) {
        this.is_favors = is_favors;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
