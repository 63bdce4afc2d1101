/*
 * Caches a building list in memory, loading it lazily from a JSON string in AccountStore and
 * writing every non-null assignment straight back to storage.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.model.BuildingItemModel
import com.selrazo.eceasy.util.AccountStore

object BuildingCache {

    private var buildingList: List<BuildingItemModel>? = null
        get() {
            if (field == null) {
                field = loadBuildings()
            }
            return field
        }
        set(value) {
            if (value == null) return
            field = value
            try {
                AccountStore.putMerchantString(
                    "save_building_key",
                    JSON.toJSONString(getBuildings())
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    fun getBuildings(): List<BuildingItemModel>? = buildingList

    fun saveBuildings(value: List<BuildingItemModel>?) {
            buildingList = value
        }

    private fun loadBuildings(): List<BuildingItemModel>? {
        var buildings: List<BuildingItemModel>?
        try {
            val json = AccountStore.getMerchantStringOrDefault("save_building_key", "")
            buildings = JSON.parseArray(json, BuildingItemModel::class.java)
            return buildings
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
