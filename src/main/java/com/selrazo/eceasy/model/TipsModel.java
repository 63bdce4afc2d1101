/*
 * Holds one tip: content text, a string value and two int codes, need_ok and type, whose meanings
 * are not defined here. The snake_case names have no annotations, and unset ints stay 0, so 0
 * cannot be told apart from an absent field.
 */
package com.selrazo.eceasy.model;

public class TipsModel {

    private String content;
    private int need_ok;
    private int type;
    private String value;

    public String getContent() {
        return content;
    }

    public int getNeed_ok() {
        return need_ok;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNeed_ok(int need_ok) {
        this.need_ok = need_ok;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
