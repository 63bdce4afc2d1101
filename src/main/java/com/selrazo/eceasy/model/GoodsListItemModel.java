/*
 * Holds one goods entry bound from JSON by fastjson, plus a nested ActInfoBean that carries a
 * second set of price and point values beside the top-level ones. Both classes only read and write
 * fields. Nothing keeps the outer price, ori_price, pay_type, point and point_show in step with
 * the same-named values inside act_info, so callers pick which set to read. The item implements
 * Serializable for Java serialization, which also requires the nested bean type to be
 * Serializable.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GoodsListItemModel implements Serializable {
    /**
     * Stays null when the JSON has no act_info key, so check it before calling its getters.
     */
    private ActInfoBean act_info;
    private String goods_id;
    private String goods_name;
    private String image;
    /**
     * ori_price and price are doubles, so any arithmetic on them is subject to binary
     * floating-point rounding.
     */
    private double ori_price;
    private int pay_type;
    private int point;
    private int point_show;
    private double price;
    private String sku_id;

    public ActInfoBean getAct_info() {
        return act_info;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getImage() {
        return image;
    }

    public double getOri_price() {
        return ori_price;
    }

    public int getPay_type() {
        return pay_type;
    }

    public int getPoint() {
        return point;
    }

    public int getPoint_show() {
        return point_show;
    }

    public double getPrice() {
        return price;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setAct_info(ActInfoBean act_info) {
        this.act_info = act_info;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOri_price(double ori_price) {
        this.ori_price = ori_price;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPoint_show(int point_show) {
        this.point_show = point_show;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    /**
     * Declared static so it can be instantiated without an enclosing GoodsListItemModel. It is
     * Serializable because a non-serializable field type would make Java serialization of the
     * outer item throw NotSerializableException.
     */
    public static class ActInfoBean implements Serializable {
        /**
         * Binds the JSON key active_flag to act_flag as a String, so the flag text passes through
         * unparsed.
         */
        @JSONField(name = "active_flag")
        private String act_flag;
        /**
         * Binds the JSON key active_discount to discount as a String, so any numeric use needs
         * parsing by the caller.
         */
        @JSONField(name = "active_discount")
        private String discount;
        /**
         * These fields reuse the outer item's names, but fastjson fills them only from keys inside
         * the act_info object.
         */
        private double ori_price;
        private int pay_type;
        private int point;
        private int point_show;
        private double price;

        public String getAct_flag() {
            return act_flag;
        }

        public String getDiscount() {
            return discount;
        }

        public double getOri_price() {
            return ori_price;
        }

        public int getPay_type() {
            return pay_type;
        }

        public int getPoint() {
            return point;
        }

        public int getPoint_show() {
            return point_show;
        }

        public double getPrice() {
            return price;
        }

        public void setAct_flag(String act_flag) {
            this.act_flag = act_flag;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public void setOri_price(double ori_price) {
            this.ori_price = ori_price;
        }

        public void setPay_type(int pay_type) {
            this.pay_type = pay_type;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public void setPoint_show(int point_show) {
            this.point_show = point_show;
        }

        public void setPrice(double price) {
            this.price = price;
        }

    }
}
