/*
 * Caches the user interest list in memory, lazily parsed from the JSON string under
 * "save_user_interest_key". saveUserInterests updates the cache and writes it back as JSON. Unlike
 * the area and subject caches it builds no derived lists. Exceptions are printed and swallowed.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.model.UserInterestItemModel
import com.selrazo.eceasy.util.AccountStore

object UserInterestConfig {
    private var cachedUserInterests: List<UserInterestItemModel>? = null

    private fun loadUserInterests(): List<UserInterestItemModel>? {
        var result: List<UserInterestItemModel>? = null
        try {
            result = JSON.parseArray(AccountStore.getMerchantStringOrDefault("save_user_interest_key", ""), UserInterestItemModel::class.java)
            // The cache is assigned even when parsing yields null. getUserInterests then keeps
            // returning null and retries on each call.
            cachedUserInterests = result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun getUserInterests(): List<UserInterestItemModel>? {
            var result: List<UserInterestItemModel>? = cachedUserInterests
            if (result == null) {
                val loaded = loadUserInterests()
                if (loaded != null) {
                    result = loaded
                    cachedUserInterests = loaded
                }
            }
            return result
        }

    fun saveUserInterests(interestList: List<UserInterestItemModel>?) {
        if (interestList == null) {
            return
        }
        // The cache is updated first, so getUserInterests below returns this new list, which is
        // then serialized. A failed write leaves it in memory only.
        cachedUserInterests = interestList
        try {
            AccountStore.putMerchantString("save_user_interest_key", JSON.toJSONString(getUserInterests()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
