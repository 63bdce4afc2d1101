/*
 * Plain bean for one notification, with a getter and a setter per field. Values are stored as
 * given, with no check or unit conversion.
 */
package com.selrazo.eceasy.model;

/**
 * A notification of GET notifications; createTime in Unix seconds, type/param/param_name route the tap (PageRouter).
 */
public class MessageItemModel {
    private String title;
    private String content;
    /**
     * Seconds, not milliseconds: multiply by 1000 before passing this to a millisecond API such as
     * java.util.Date. For example, 60 becomes 60000.
     */
    private long createTime;
    private int type;
    /**
     * Stays null when unset, and nothing here supplies a fallback.
     */
    private String param;
    private String param_name;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public String getParam_name() {
        return param_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setParam_name(String param_name) {
        this.param_name = param_name;
    }
}
