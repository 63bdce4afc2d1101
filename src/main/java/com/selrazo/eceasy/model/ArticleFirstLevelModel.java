package com.selrazo.eceasy.model;

/**
 * A first-level channel of GET channel-list; type 2 is the popular channel.
 */
public class ArticleFirstLevelModel {
    private int id;
    private String name;
    private int type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
