/*
 * Holds one channel entry read by fastjson, with @JSONField binding snake_case JSON keys such as
 * channel_id and update_num to camelCase fields; the class only stores and returns values.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

public class ChannelModel {

    /**
     * Bound to its own key, separate from channel_id, so the two numbers are kept apart.
     */
    @JSONField(name = "id")
    private int id;
    @JSONField(name = "channel_id")
    private int channelId;
    @JSONField(name = "channel_name")
    private String channelName;
    @JSONField(name = "channel_image")
    private String channelImage;
    /**
     * Held as a long, so values past the int range are kept intact.
     */
    @JSONField(name = "update_num")
    private long updateNum;

    public int getChannelId() {
        return channelId;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getId() {
        return id;
    }

    public long getUpdateNum() {
        return updateNum;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateNum(long updateNum) {
        this.updateNum = updateNum;
    }
}
