/*
 * Carries a list of CalendarDateModel entries together with a separate total count.
 */
package com.selrazo.eceasy.model;

import java.util.List;

public class ListCalendarDateModel {
    public List<CalendarDateModel> list;
    /**
     * Stored independently of list, so nothing here keeps it equal to list.size().
     */
    public int total;

    public List<CalendarDateModel> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<CalendarDateModel> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
