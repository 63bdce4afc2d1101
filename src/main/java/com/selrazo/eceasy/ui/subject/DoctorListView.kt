/*
 * Screen callbacks for a doctor batch with its total, and for a title.
 */
package com.selrazo.eceasy.ui.subject

import com.selrazo.eceasy.model.DoctorItemModel
import com.library.base.base.LoadingView

interface DoctorListView : LoadingView {
    fun showDoctors(total: Int, doctors: List<DoctorItemModel>?)
    fun showTitle(title:String?)
}
