package com.selrazo.eceasy.model;

/**
 * Answer of POST order/create: the new order number.
 */
public class SubmitBookResultModel {
    private String order_sn;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}
