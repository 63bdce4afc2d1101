/*
 * Pairs a title with a list of shop type items read from the JSON key "merchant_cate_list". The
 * list reference is stored and returned as given, and it stays null until set.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class ShopTypeListWrap implements Serializable {
    private String title;
    @JSONField(name = "merchant_cate_list")
    private List<ShopTypeItemModel> merchantCateList;

    public List<ShopTypeItemModel> getMerchantCateList() {
        return merchantCateList;
    }

    public String getTitle() {
        return title;
    }

    public void setMerchantCateList(List<ShopTypeItemModel> merchantCateList) {
        this.merchantCateList = merchantCateList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
