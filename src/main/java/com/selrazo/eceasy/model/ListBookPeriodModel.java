/*
 * Wraps a list of BookPeriodModel entries together with a holiday indicator.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ListBookPeriodModel {
    /**
     * Binds the JSON key is_holiday to the int isHoliday, so the value is a number, not a boolean.
     * The public fields can also be written directly, bypassing the setters.
     */
    @JSONField(name = "is_holiday")
    public
    int isHoliday;
    public
    List<BookPeriodModel> list;

    public int getIsHoliday() {
        return isHoliday;
    }

    public List<BookPeriodModel> getList() {
        return list;
    }

    public void setIsHoliday(int isHoliday) {
        this.isHoliday = isHoliday;
    }

    public void setList(List<BookPeriodModel> list) {
        this.list = list;
    }
}
