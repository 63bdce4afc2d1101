/*
 * Caches shop types and splits them by type into a primary list (1) and a secondary list (2).
 * getShopTypes loads from AccountStore on first use. Both loading and setShopTypes split the list
 * again, and setShopTypes also writes the list back as JSON.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.model.ShopTypeItemModel
import com.selrazo.eceasy.util.AccountStore

object ShopTypeCache {

    private var shopTypeList: List<ShopTypeItemModel>? = null

    private val primaryShopTypes = ArrayList<ShopTypeItemModel>()
    private val secondaryShopTypes = ArrayList<ShopTypeItemModel>()

    fun getShopTypes(): List<ShopTypeItemModel>? {
        var types = shopTypeList
        if (types == null) {
            types = loadShopTypes()
            if (types != null) {
                shopTypeList = types
            }
        }
        return types
    }

    fun setShopTypes(types: List<ShopTypeItemModel>?) {
        if (types == null) return
        this.shopTypeList = types
        splitShopTypes()
        try {
            AccountStore.putMerchantString(
                "save_shop_type_key",
                JSON.toJSONString(getShopTypes())
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calling getShopTypes first lets a lazy load fill the split list before the live list is
     * returned.
     */
    fun getPrimaryShopTypes(): ArrayList<ShopTypeItemModel> = getShopTypes().let { primaryShopTypes }

    fun getSecondaryShopTypes(): ArrayList<ShopTypeItemModel> = getShopTypes().let { secondaryShopTypes }

    private fun loadShopTypes(): List<ShopTypeItemModel>? {
        var types: List<ShopTypeItemModel>?
        try {
            val json = AccountStore.getMerchantStringOrDefault("save_shop_type_key", "")
            types = JSON.parseArray(json, ShopTypeItemModel::class.java)
            shopTypeList = types
            splitShopTypes()
            return types
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure returns null and leaves shopTypeList null, so the next read retries.
            return null
        }
    }

    // 按 type 拆分：1 归入 primary，2 归入 secondary
    fun splitShopTypes() {
        // With no list, the previous primary and secondary contents are kept. Example: types 1, 2,
        // 3 put one item in each list and drop the type 3 item.
        val types = shopTypeList
        if (types != null) {
            primaryShopTypes.clear()
            secondaryShopTypes.clear()
            for (t in types) {
                when (t.type) {
                    1 -> primaryShopTypes.add(t)
                    2 -> secondaryShopTypes.add(t)
                }
            }
        }
    }
}
