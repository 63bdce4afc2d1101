/*
 * Carries payment start data as strings: an order number, a payment entry URL and a transaction
 * id, and it is Serializable for Java serialization.
 */
package com.selrazo.eceasy.model;

import java.io.Serializable;

public class PayDataModel implements Serializable {
    /**
     * Unlike the other fields this one is camelCase with no JSONField mapping, so it binds only to
     * the JSON key orderSn.
     */
    private String orderSn;
    private String payment_entry_url;
    private String tran_id;


    public String getOrderSn() {
        return orderSn;
    }

    public String getPayment_entry_url() {
        return payment_entry_url;
    }

    public String getTran_id() {
        return tran_id;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setPayment_entry_url(String payment_entry_url) {
        this.payment_entry_url = payment_entry_url;
    }

    public void setTran_id(String tran_id) {
        this.tran_id = tran_id;
    }
}
