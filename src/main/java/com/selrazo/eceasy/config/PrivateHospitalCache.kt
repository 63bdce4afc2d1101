/*
 * Caches private hospitals as HospitalItemModel objects, parsing them lazily from JSON in
 * AccountStore and persisting each non-null save at once. If loading fails or yields null the
 * field stays null, so the next read parses storage again. A null given to savePrivateHospitals is
 * dropped both there and in the setter.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.model.HospitalItemModel
import com.selrazo.eceasy.util.AccountStore

object PrivateHospitalCache {

    private var privateHospitalList: List<HospitalItemModel>? = null
        get() {
            if (field == null) {
                field = loadPrivateHospitals()
            }
            return field
        }
        set(value) {
            if (value != null) {
                field = value
                try {
                    AccountStore.putMerchantString(
                        "save_private_hospital_key",
                        JSON.toJSONString(getPrivateHospitals())
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    fun getPrivateHospitals(): List<HospitalItemModel>? = privateHospitalList

    fun savePrivateHospitals(hospitals: List<HospitalItemModel>?) {
        if (hospitals != null) {
            this.privateHospitalList = hospitals
        }
    }

    private fun loadPrivateHospitals(): List<HospitalItemModel>? {
        var hospitals: List<HospitalItemModel>? = null
        try {
            val json = AccountStore.getMerchantStringOrDefault("save_private_hospital_key", "")
            hospitals = JSON.parseArray(json, HospitalItemModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hospitals
    }
}
