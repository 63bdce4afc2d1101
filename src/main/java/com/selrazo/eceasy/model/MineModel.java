/*
 * Wraps a single list of MineItemModel entries, which stays null until set or bound.
 */
package com.selrazo.eceasy.model;

import java.util.List;

public class MineModel {
    private List<MineItemModel> list;

    public List<MineItemModel> getList() {
        return list;
    }

    public void setList(List<MineItemModel> list) {
        this.list = list;
    }
}
