/*
 * Declares what the doctor detail presenter can push to its screen on top of the loading states
 * from LoadingView: doctor data, a not-found state, follow state, a share link, articles and
 * insurance lists.
 */
package com.selrazo.eceasy.ui.doctordetail

import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.DoctorIndexDataModel
import com.selrazo.eceasy.model.InsuranceItemModel
import com.library.base.base.LoadingView

interface DoctorDetailView : LoadingView {
    fun showDoctorIndex(data: DoctorIndexDataModel?)
    fun showDoctorNotFound()
    fun showFollowState(isFollow: Boolean)
    fun updateFollowButton(isFollow: Boolean)
    fun showShareLink(link: String?)
    fun showArticles(list: List<ArticleListItemModel>?)
    fun showInsurance(list: List<InsuranceItemModel>?)
}
