/*
 * Keeps a most-recent-first list of searched addresses in memory, backed by a JSON array in
 * AccountStore under one key. getHistory loads that array the first time the list is empty.
 * addAddress removes duplicates, trims and prepends before writing the whole list back.
 * clearHistory empties both memory and storage.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.model.AddressHistoryBean
import com.selrazo.eceasy.util.AccountStore

object AddressHistoryCache {

    private val addressHistory = ArrayList<AddressHistoryBean>()

    /**
     * Returns the live backing list, so changes a caller makes alter the cache; while the list is
     * empty, every call rereads storage.
     */
    fun getHistory(): ArrayList<AddressHistoryBean> {
        if (addressHistory.size == 0) {
            val json = AccountStore.getMerchantString("save_search_address_history_key")
            if (!json.isNullOrEmpty()) {
                try {
                    val list = JSON.parseArray(json, AddressHistoryBean::class.java)
                    addressHistory.clear()
                    addressHistory.addAll(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return addressHistory
    }

    fun addAddress(bean: AddressHistoryBean) {
        try {
            // 确保已加载历史
            getHistory()

            // 去重：已存在相同地址则移除
            if (addressHistory.size > 0) {
                for (i in addressHistory.indices) {
                    if (addressHistory[i].simpleAddress == bean.simpleAddress) {
                        // Only the first entry with the same simpleAddress is removed, and the
                        // loop stops at once instead of walking indices that have just shifted.
                        addressHistory.removeAt(i)
                        break
                    }
                }

                // 超过5条时移除最后一条
                if (addressHistory.size > 5) {
                    // Trimming happens before the insert, so the list settles at six entries: with
                    // six held, one is dropped to five and the new address makes six again.
                    addressHistory.removeAt(addressHistory.size - 1)
                }
            }

            addressHistory.add(0, bean)

            AccountStore.putMerchantString(
                "save_search_address_history_key",
                JSON.toJSONString(addressHistory)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearHistory() {
        addressHistory.clear()
        AccountStore.putMerchantString("save_search_address_history_key", "")
    }
}
