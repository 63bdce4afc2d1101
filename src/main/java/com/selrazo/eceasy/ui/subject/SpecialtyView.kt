/*
 * Screen callbacks that receive either the specialty list or the whole specialty payload, each
 * possibly null.
 */
package com.selrazo.eceasy.ui.subject

import com.selrazo.eceasy.model.DoctorSubjectItemModel
import com.selrazo.eceasy.model.ListSpecialtyModel
import com.library.base.base.LoadingView

interface SpecialtyView : LoadingView {
    fun showSubjects(subjects: List<DoctorSubjectItemModel>?)
    fun showSpecialties(model: ListSpecialtyModel?)
}
