/*
 * Caches medical centers as HospitalItemModel objects, loading them lazily from JSON in
 * AccountStore and writing every non-null save straight back. A failed or null load leaves the
 * field null, so each later read parses storage again. A null passed to saveMedicalCenters is
 * ignored both there and in the setter.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.model.HospitalItemModel
import com.selrazo.eceasy.util.AccountStore

object MedicalCenterCache {

    private var medicalCenterList: List<HospitalItemModel>? = null
        get() {
            if (field == null) {
                field = loadMedicalCenters()
            }
            return field
        }
        set(value) {
            if (value != null) {
                field = value
                try {
                    AccountStore.putMerchantString(
                        "save_medical_center_key",
                        JSON.toJSONString(getMedicalCenters())
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    fun getMedicalCenters(): List<HospitalItemModel>? = medicalCenterList

    fun saveMedicalCenters(centers: List<HospitalItemModel>?) {
        if (centers != null) {
            this.medicalCenterList = centers
        }
    }

    private fun loadMedicalCenters(): List<HospitalItemModel>? {
        var centers: List<HospitalItemModel>? = null
        try {
            val json = AccountStore.getMerchantStringOrDefault("save_medical_center_key", "")
            centers = JSON.parseArray(json, HospitalItemModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return centers
    }
}
