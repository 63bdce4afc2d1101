/*
 * Plain holder for one home tab channel: id, name and channel_level, with getters and setters
 * only.
 */
package com.selrazo.eceasy.model;

/**
 * A home tab channel of GET index-channel with its level.
 */
public class ArticleHomeFirstLevelModel {
    private int id;
    private String name;
    /**
     * channel_level is stored as given. Nothing in this class checks its range.
     */
    private int channel_level;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getChannel_level() {
        return channel_level;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannel_level(int channel_level) {
        this.channel_level = channel_level;
    }
}
