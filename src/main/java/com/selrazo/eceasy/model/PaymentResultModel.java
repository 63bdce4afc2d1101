/*
 * Reports whether a payment is paid, bound from the JSON key is_paid and false when that key is
 * absent.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

public class PaymentResultModel {
    @JSONField(name = "is_paid")
    private boolean isPaid;

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }
}
