/*
 * Plain holder for one channel: getters and setters only, with no logic. child starts as an empty
 * list, so a new instance's getChild is non-null until setChild replaces it.
 */
package com.selrazo.eceasy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel of GET channel-child/{id}: level-2 entries carry their level-3 children in child. check, viewType (1 = header row) and connerIndex (1 top, 2 bottom, 3 both rounded) are local list state.
 */
public class ArticleCategoryItemModel {
    private int id;
    private String name;
    private String image;
    private int parent_id;
    /**
     * setChild stores the given list itself, so later changes made to it show up through getChild.
     */
    private List<ArticleCategoryItemModel> child = new ArrayList<>();
    /**
     * check, viewType and connerIndex start at false and 0, so a fresh item is unchecked, not a
     * header row and has no rounded corners.
     */
    private boolean check;
    private int viewType;
    /**
     * The spelling of connerIndex is kept as it stands in the getter and setter.
     */
    private int connerIndex;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getParent_id() {
        return parent_id;
    }

    public List<ArticleCategoryItemModel> getChild() {
        return child;
    }

    public boolean isCheck() {
        return check;
    }

    public int getViewType() {
        return viewType;
    }

    public int getConnerIndex() {
        return connerIndex;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setChild(List<ArticleCategoryItemModel> child) {
        this.child = child;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setConnerIndex(int connerIndex) {
        this.connerIndex = connerIndex;
    }
}
