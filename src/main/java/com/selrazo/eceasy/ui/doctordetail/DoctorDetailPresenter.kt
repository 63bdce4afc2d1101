/*
 * Sends the doctor detail requests through ApiService and forwards each result to the attached
 * DoctorDetailView. Every request is wrapped in an anonymous ApiCallback and passed to
 * addDisposable. Each callback reads view2 into a local and null-checks it, since no view may be
 * attached when a response arrives. Follow toggling and insurance loading show a loading state in
 * onPrepare. The index, share link and article requests instead dismiss loading in onStart, and
 * several requests end with showContent in onFinish.
 */
package com.selrazo.eceasy.ui.doctordetail

import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.DoctorIndexDataModel
import com.selrazo.eceasy.model.InsuranceItemModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.app.AppGlobals
import com.library.base.base.BasePresenter
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.utils.ToastUtils

class DoctorDetailPresenter : BasePresenter<DoctorDetailView>() {

    /**
     * isFollow is read as the state before the toggle. When it is false, success shows the follow
     * message, sets the button to followed and tracks a wishlist add. When it is true, success
     * shows the unfollow message and sets the button to unfollowed.
     */
    fun toggleFollow(doctorId: Int, isFollow: Boolean) {
        addDisposable(
            ApiService.toggleFavoriteDoctor(doctorId, isFollow, object : ApiCallback<WrapModel<String>>() {
                override fun onPrepare() {
                    val view = view2
                    if (view != null) view.showLoading()
                }

                override fun onSuccess(model: WrapModel<String>?) {
                    if (!isFollow) {
                        ToastUtils.showToastMessage(AppGlobals.getString(R.string.follow_success))
                    } else {
                        ToastUtils.showToastMessage(AppGlobals.getString(R.string.unfollow_success))
                    }
                    val view = view2
                    view?.updateFollowButton(!isFollow)
                    if (!isFollow) {
                        AnalyticsTracker.trackAddToWishlist(doctorId)
                    }
                }

                // Server code 110001 sets the button to followed and returns true; any other code
                // goes to the base handler.
                override fun onCustomEvent(type: String?, code: Int, data: Any?): Boolean {
                    if (code == 110001) {
                        val view = view2
                        view?.updateFollowButton(true)
                        return true
                    }
                    return super.onCustomEvent(type, code, data)
                }

                override fun onFinish() {
                    val view = view2
                    view?.showContent()
                }

                override fun showError(error: String?) {
                    val view = view2
                    view?.showError(error)
                }
            })
        )
    }

    /**
     * Fetches the doctor's index data by dataCode. A null response passes null to showDoctorIndex.
     */
    fun loadIndexData(dataCode: String) {
        addDisposable(
            ApiService.fetchDoctorIndex(dataCode, object : ApiCallback<WrapModel<DoctorIndexDataModel>>() {
                override fun onPrepare() {
                }

                override fun onStart() {
                    val view = view2
                    view?.dismissLoading()
                }

                override fun onSuccess(model: WrapModel<DoctorIndexDataModel>?) {
                    val view = view2
                    view?.showDoctorIndex(model?.getData())
                }

                override fun onFinish() {
                }

                // Codes 110010 and 110011 both lead to showDoctorNotFound and are reported as
                // handled.
                override fun onCustomEvent(type: String?, code: Int, data: Any?): Boolean {
                    if (code == 110010 || code == 110011) {
                        val view = view2
                        view?.showDoctorNotFound()
                        return true
                    }
                    return super.onCustomEvent(type, code, data)
                }

                override fun showError(error: String?) {
                    val view = view2
                    view?.showError(error)
                }
            })
        )
    }

    /**
     * Requests a share link for the doctor and passes the returned string, or null, to
     * showShareLink.
     */
    fun loadShareLink(userId: Int, doctorId: Int, doctorCode: String, shareTitle: String) {
        addDisposable(
            ApiService.createJumpLink(
                userId, doctorId, doctorCode, shareTitle,
                object : ApiCallback<WrapModel<String>>() {
                    override fun onPrepare() {
                    }

                    override fun onStart() {
                        val view = view2
                        view?.dismissLoading()
                    }

                    override fun onSuccess(model: WrapModel<String>?) {
                        val view = view2
                        view?.showShareLink(model?.getData())
                    }

                    override fun onFinish() {
                        val view = view2
                        view?.showContent()
                    }

                    override fun showError(error: String?) {
                        val view = view2
                        view?.showError(error)
                    }
                }
            )
        )
    }

    /**
     * Returns without making a request when no user is logged in.
     */
    fun checkFollowed(doctorId: Int) {
        if (!LoginHelper.isLoggedIn()) return
        addDisposable(
            ApiService.fetchFavorIds(doctorId, object : ApiCallback<WrapModel<List<String>>>() {
                override fun onPrepare() {
                }

                override fun onSuccess(model: WrapModel<List<String>>?) {
                    val view = view2
                    if (view != null) {
                        // The response is a list of id strings, so the int id is compared as text.
                        // A null model or a null list counts as not followed.
                        val isFollow = model?.data?.contains(doctorId.toString()) ?: false
                        view.showFollowState(isFollow)
                    }
                }

                override fun onFinish() {
                }

                // Errors are dropped, so the shown follow state stays as it was.
                override fun showError(error: String?) {
                }
            })
        )
    }

    /**
     * Loads one page of related articles and passes the inner list, or null, to showArticles.
     */
    fun loadArticles(doctorId: Int, page: Int) {
        addDisposable(
            ApiService.fetchDoctorRelatedArticles(
                doctorId, page,
                object : ApiCallback<WrapModel<WrapListModel<ArticleListItemModel>>>() {
                    override fun onPrepare() {
                    }

                    override fun onStart() {
                        val view = view2
                        view?.dismissLoading()
                    }

                    override fun onSuccess(model: WrapModel<WrapListModel<ArticleListItemModel>>?) {
                        val view = view2
                        view?.showArticles(model?.getData()?.getList())
                    }

                    override fun onFinish() {
                        val view = view2
                        view?.showContent()
                    }

                    override fun showError(error: String?) {
                        val view = view2
                        view?.showError(error)
                    }
                }
            )
        )
    }

    /**
     * A null clinicId is passed on as null. A non-numeric id makes toInt throw before the request
     * is made.
     */
    fun loadInsurance(clinicId: String?) {
        addDisposable(
            ApiService.fetchClinicInsurances(clinicId?.toInt(), object : ApiCallback<WrapModel<WrapListModel<InsuranceItemModel>>>() {
                override fun onPrepare() {
                    val view = view2
                    if (view != null) view.showLoading()
                }

                override fun onSuccess(model: WrapModel<WrapListModel<InsuranceItemModel>>?) {
                    val view = view2
                    view?.showInsurance(model?.getData()?.getList())
                }

                override fun onFinish() {
                    val view = view2
                    view?.showContent()
                }

                override fun showError(error: String?) {
                    val view = view2
                    view?.showError(error)
                }
            })
        )
    }
}
