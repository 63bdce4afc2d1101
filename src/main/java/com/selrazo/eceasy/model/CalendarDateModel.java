/*
 * One calendar day: a date string and a work flag bound to the JSON key in_work.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

public class CalendarDateModel {

    public String date;
    @JSONField(name = "in_work")
    public int inWork;

    public String getDate() {
        return date;
    }

    public int getInWork() {
        return inWork;
    }

    /**
     * Only the exact value 1 counts as working; 0, 2 or any other value returns false.
     */
    public boolean isInWork(){
        return inWork == 1;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInWork(int inWork) {
        this.inWork = inWork;
    }
}
