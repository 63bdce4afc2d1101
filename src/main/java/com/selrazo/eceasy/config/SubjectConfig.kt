/*
 * Keeps the doctor subject list in memory, lazily parsed from the JSON string under
 * "save_subjects_key". classifySubjects splits it into four public lists by `type`: values 1 to 4
 * each go to their own list. Any other type stays only in the full list. saveSubjects replaces the
 * cache, reclassifies and then writes the JSON back. Storage and parse exceptions are printed and
 * swallowed.
 */
package com.selrazo.eceasy.config

import com.alibaba.fastjson.JSON
import com.selrazo.eceasy.model.DoctorSubjectItemModel
import com.selrazo.eceasy.util.AccountStore

object SubjectConfig {
    private var cachedSubjects: List<DoctorSubjectItemModel>? = null

    val type2Subjects = ArrayList<DoctorSubjectItemModel>()

    val type1Subjects = ArrayList<DoctorSubjectItemModel>()

    val type3Subjects = ArrayList<DoctorSubjectItemModel>()

    val type4Subjects = ArrayList<DoctorSubjectItemModel>()

    private fun loadSubjects(): List<DoctorSubjectItemModel>? {
        try {
            val obj = JSON.parseArray(AccountStore.getMerchantStringOrDefault("save_subjects_key", ""), DoctorSubjectItemModel::class.java)
            // Assigned before classifySubjects, which reads the list back through getSubjects; a
            // null cache there would re-enter loadSubjects.
            cachedSubjects = obj
            if (obj != null) {
                classifySubjects()
            }
            return obj
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null when nothing parses. The null is not cached, so the next call tries the stored
     * string again.
     */
    fun getSubjects(): List<DoctorSubjectItemModel>? {
            var result: List<DoctorSubjectItemModel>? = cachedSubjects
            if (result == null) {
                val obj = loadSubjects()
                if (obj != null) {
                    result = obj
                    cachedSubjects = obj
                }
            }
            return result
        }

    fun saveSubjects(subjectList: List<DoctorSubjectItemModel>?) {
        if (subjectList == null) {
            return
        }
        cachedSubjects = subjectList
        classifySubjects()
        try {
            // getSubjects() returns the list cached two lines above, so exactly the saved list is
            // serialized.
            AccountStore.putMerchantString("save_subjects_key", JSON.toJSONString(getSubjects()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Sorts the cached subjects into the per-type lists
    fun classifySubjects() {
        val list: List<DoctorSubjectItemModel?>? = getSubjects()
        if (list == null) {
            return
        }
        // The lists are cleared only once a list exists. When there is none, the previous contents
        // stay as they were.
        type2Subjects.clear()
        type1Subjects.clear()
        type3Subjects.clear()
        type4Subjects.clear()
        // Example: types [1, 3, 5] put one item into type1Subjects and one into type3Subjects. The
        // type-5 item is skipped.
        for (item in list) {
            // A null entry throws NullPointerException here.
            val type = item!!.type
            if (type == 1) {
                type1Subjects.add(item)
            } else if (type == 2) {
                type2Subjects.add(item)
            } else if (type == 3) {
                type3Subjects.add(item)
            } else if (type == 4) {
                type4Subjects.add(item)
            }
        }
    }
}
