/*
 * Keeps the area list in memory and as JSON in AccountStore, and derives two views from it.
 * areaItems holds entries whose parentAreaCode is "0", and areaGroups holds one list per top-level
 * area, at the same index as in areaItems. getAreas loads from the store on first use, and
 * setAreas replaces the list, rebuilds both views and saves it.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.library.base.app.AppGlobals
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.AreaItemModel
import com.selrazo.eceasy.util.AccountStore

object AreaCache {
    val instance get() = this

    private var cachedAreas: List<AreaItemModel>? = null

    val areaItems = ArrayList<AreaItemModel>()
    val areaGroups = ArrayList<ArrayList<AreaItemModel>>()

    private fun loadAreas(): List<AreaItemModel>? {
        return try {
            val areas = JSON.parseArray(
                AccountStore.getMerchantStringOrDefault("save_area_key", ""),
                AreaItemModel::class.java
            )
            // Set before rebuildGroups so it groups this list, even when parsing yields null.
            cachedAreas = areas
            rebuildGroups()
            areas
        } catch (e: Exception) {
            // On a parse failure this returns null and leaves cachedAreas and both views as they
            // were.
            e.printStackTrace()
            null
        }
    }

    private fun rebuildGroups() {
        areaItems.clear()
        areaGroups.clear()
        // Both views are cleared first, so a null list leaves them empty.
        val areas = cachedAreas ?: return

        val allArea = AppGlobals.context.getString(R.string.all_area)
        for (item in areas) {
            if (item.parentAreaCode == "0") {
                areaItems.add(item)
            }
        }

        if (areaItems.size == 0) {
            return
        }
        for (item in areaItems) {
            val itemChild = ArrayList<AreaItemModel>()
            // The synthetic head entry has id "-1", the parent's id as parentAreaCode, and the
            // all_area text prefixed to the parent's name; for a top area with id "12", this gives
            // id "-1" under parent "12".
            val areaItem = AreaItemModel()
            areaItem.areaName = allArea + item.areaName
            areaItem.parentAreaCode = item.id
            areaItem.id = "-1"
            itemChild.add(areaItem);
            for (areaItemModel in areas) {
                if (areaItemModel.parentAreaCode == item.id) {
                    itemChild.add(areaItemModel)
                }
            }
            areaGroups.add(itemChild)
        }
    }

    fun getAreas(): List<AreaItemModel>? {
        val cached = cachedAreas
        // While the cache stays null, each call retries loadAreas.
        return cached ?: loadAreas().also { if (it != null) cachedAreas = it }
    }

    fun setAreas(areas: List<AreaItemModel>?) {
        // A null argument is ignored, and the cache and store stay untouched.
        areas ?: return
        cachedAreas = areas
        rebuildGroups()
        try {
            AccountStore.putMerchantString("save_area_key", JSON.toJSONString(areas))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
