/*
 * Response envelope whose code, data and msg fields fastjson maps to the JSON keys of the same
 * names, with the payload typed by T; g_code has no such annotation.
 */
package com.library.base.model;

import com.alibaba.fastjson.annotation.JSONField;

public class WrapModel<T> {
    @JSONField(name = "code")
    protected int code;

    @JSONField(name = "data")
    protected T data;

    /**
     * Starts as an empty string, so getMsg returns "" rather than null when no value is assigned.
     */
    @JSONField(name = "msg")
    protected String msg = "";

    protected int g_code;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public int getG_code() {
        return g_code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setG_code(int g_code) {
        this.g_code = g_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
