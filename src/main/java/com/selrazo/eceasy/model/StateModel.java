/*
 * Holds one flag read from the JSON key "is_favors". It defaults to false when unset.
 */
package com.selrazo.eceasy.model;

import com.alibaba.fastjson.annotation.JSONField;

public class StateModel {
    @JSONField(name = "is_favors")
    private boolean isFavors;


    public boolean isFavors() {
        return isFavors;
    }

    public void setFavors(boolean favors) {
        isFavors = favors;
    }
}
