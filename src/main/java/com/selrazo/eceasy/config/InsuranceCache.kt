/*
 * Holds an insurance list plus two parallel lists derived from it, where insuranceTitles[i] labels
 * insuranceGroups[i]. Reading insurances loads from AccountStore on first use, and both loading
 * and assigning rebuild the groups; assigning also writes the list back as JSON. getTitles and
 * getGroups return the live lists without loading, so they stay empty until insurances has been
 * read or set.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.InsuranceItemModel
import com.selrazo.eceasy.util.AccountStore

object InsuranceCache {

    private var insuranceList: List<InsuranceItemModel>? = null

    private val insuranceTitles = ArrayList<String>()
    private val insuranceGroups = ArrayList<ArrayList<InsuranceItemModel>>()

    fun getTitles(): ArrayList<String> = insuranceTitles

    fun getGroups(): ArrayList<ArrayList<InsuranceItemModel>> = insuranceGroups

    var insurances: List<InsuranceItemModel>?
        get() {
            var list = insuranceList
            if (list == null) {
                // loadInsurances itself assigns insuranceList and rebuilds the groups; a failed or
                // null load leaves the list null, so later reads retry.
                list = loadInsurances()
                if (list != null) {
                    insuranceList = list
                }
            }
            return list
        }
        set(value) {
            if (value == null) return
            insuranceList = value
            rebuildGroups()
            try {
                AccountStore.putMerchantString(
                    "save_insurance_key",
                    JSON.toJSONString(insurances)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    private fun loadInsurances(): List<InsuranceItemModel>? {
        // 解析失败时返回 null
        return try {
            val json = AccountStore.getMerchantStringOrDefault("save_insurance_key", "")
            val list = JSON.parseArray(json, InsuranceItemModel::class.java)
            insuranceList = list
            rebuildGroups()
            list
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // 按 type 分组：type 0 与 type 1 各成一组，并配对应标题
    private fun rebuildGroups() {
        insuranceTitles.clear()
        insuranceGroups.clear()
        // Example: items with types 1, 0, 1 give the titles follow_a_doctor then schedule, with
        // groups [the type 0 item] and [both type 1 items]; other types land in no group, and a
        // type with no items gets no title.
        val all = insuranceList ?: return
        val type0 = all.filter { it.type == 0 }
        if (type0.isNotEmpty()) {
            insuranceTitles.add(AppHolder.app.getString(R.string.follow_a_doctor))
            insuranceGroups.add(ArrayList(type0))
        }
        val type1 = all.filter { it.type == 1 }
        if (type1.isNotEmpty()) {
            insuranceTitles.add(AppHolder.app.getString(R.string.schedule))
            insuranceGroups.add(ArrayList(type1))
        }
    }
}
