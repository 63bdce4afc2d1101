/*
 * Keeps the area list in memory, parsed lazily from the JSON string that AccountStore holds under
 * "save_area_key" and written back there by saveAreas. Every load or save rebuilds two derived
 * lists: topAreas holds the items whose parentAreaCode is "0", and groupedAreas is parallel to it.
 * Parse and storage exceptions are printed and swallowed, so callers see null instead of an error.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.AreaItemModel
import com.selrazo.eceasy.util.AccountStore

object AreaConfig {
    private var cachedAreas: List<AreaItemModel>? = null

    val topAreas = ArrayList<AreaItemModel>()

    val groupedAreas = ArrayList<ArrayList<AreaItemModel>>()

    private fun loadAreas(): List<AreaItemModel>? {
        try {
            val obj = JSON.parseArray(AccountStore.getMerchantStringOrDefault("save_area_key", ""), AreaItemModel::class.java)
            // The cache must be set before buildAreaGroups runs, because that method reads
            // `areas`. With a null cache the getter would call loadAreas again and recurse.
            cachedAreas = obj
            if (obj != null) {
                buildAreaGroups()
            }
            return obj
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // Collects top-level areas and, for each of them, its child areas
    private fun buildAreaGroups() {
        topAreas.clear()
        groupedAreas.clear()
        val list: List<AreaItemModel?>? = areas
        if (list == null) {
            return
        }
        val topLabel: String = AppHolder.app.getString(R.string.all_area)
        for (item in list) {
            // A null entry in the stored list throws NullPointerException here. The same holds for
            // the child loop below.
            if (item!!.parentAreaCode == "0") {
                topAreas.add(item)
            }
        }
        val topList = topAreas
        if (topList.size == 0) {
            return
        }
        // groupedAreas[i] holds the children of topAreas[i]. For example, with tops A (id "1") and
        // B (id "2"), index 0 gets the items whose parentAreaCode is "1". A top with no children
        // still gets an empty list, which keeps the indexes aligned.
        for (top in topList) {
            val childList = ArrayList<AreaItemModel>()
            for (item in list) {
                val parentCode = item!!.parentAreaCode
                if (parentCode == top.id) {
                    childList.add(item)
                }
            }
            groupedAreas.add(childList)
        }
    }

    val areas: List<AreaItemModel>?
        get() {
            // A null load result is not cached, so each later read retries the parse.
            var result: List<AreaItemModel>? = cachedAreas
            if (result == null) {
                val obj = loadAreas()
                if (obj != null) {
                    result = obj
                    cachedAreas = obj
                }
            }
            return result
        }

    fun saveAreas(areaList: List<AreaItemModel>?) {
        if (areaList == null) {
            return
        }
        // Memory and the groups are updated before persisting, so a failed write still leaves the
        // new list in use.
        cachedAreas = areaList
        buildAreaGroups()
        try {
            AccountStore.putMerchantString("save_area_key", JSON.toJSONString(areaList))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
