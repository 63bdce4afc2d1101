/*
 * A serializable area entry read from JSON with fastjson. Two JSON keys are renamed onto
 * differently named fields, and it carries a local check flag for selection.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AreaItemModel implements Serializable {
    /**
     * fastjson fills areaName from the JSON key "name", and writes it back under that key.
     */
    @JSONField(name = "name")
    private String areaName;
    /**
     * Mapped from the JSON key "parent_id"; it holds the parent's id as a String.
     */
    @JSONField(name = "parent_id")
    private String parentAreaCode;
    private String id;
    private int type;
    private int sort;
    private boolean check;//是否选中

    public String getAreaName() {
        return areaName;
    }

    public String getId() {
        return id;
    }

    public String getParentAreaCode() {
        return parentAreaCode;
    }

    public int getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return check;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentAreaCode(String parentAreaCode) {
        this.parentAreaCode = parentAreaCode;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only id and check, so two areas with the same id and check state look identical
        // in logs even if their names differ.
        return "AreaItemModel{" +
                "id='" + id + '\'' +
                ", check=" + check +
                '}';
    }
}
