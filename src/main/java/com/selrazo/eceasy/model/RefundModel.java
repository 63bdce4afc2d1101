/*
 * Holds a refund result: the refund order number and the actual refunded amount.
 */
package com.selrazo.eceasy.model;

public class RefundModel {
    /**
     * A long, so the amount is a whole number, unlike the double prices in the goods models, and
     * any unit scaling is left to callers.
     */
    private long actual_refund_price;
    private String refund_order_sn;

    public long getActual_refund_price() {
        return actual_refund_price;
    }

    public String getRefund_order_sn() {
        return refund_order_sn;
    }

    public void setActual_refund_price(long actual_refund_price) {
        this.actual_refund_price = actual_refund_price;
    }

    public void setRefund_order_sn(String refund_order_sn) {
        this.refund_order_sn = refund_order_sn;
    }
}
