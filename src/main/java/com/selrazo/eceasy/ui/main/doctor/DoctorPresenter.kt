/*
 * Issues the doctor-screen network requests and passes results to the attached DoctorView. Each
 * request's Disposable is handed to addDisposable. The banner request sends only banners and icons
 * on success and leaves its error and lifecycle hooks empty. The doctor search forwards the total,
 * the list and any error, and tells the view to stop loading on start.
 */
package com.selrazo.eceasy.ui.main.doctor

import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BasePresenter
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

class DoctorPresenter : BasePresenter<DoctorView>() {

    fun loadHomeBanners() {
        val disposable = ApiService.fetchDoctorBanners(object : ApiCallback<WrapModel<HomeBannerModel>>() {
            override fun onPrepare() {
            }

            override fun onSuccess(model: WrapModel<HomeBannerModel>?) {
                // Banners and icons come from the same response; a null model gives null for both.
                view?.showHomeBanners(model?.data?.banners, model?.data?.icons)
            }

            override fun showError(msg: String?) {
            }

            override fun onFinish() {
            }
        })
        addDisposable(disposable)
    }

    fun loadDoctors(page: Int, searchConditionBean: SearchConditionBean?) {
        val disposable = ApiService.searchMiniDoctors(page, searchConditionBean, object : ApiCallback<WrapModel<WrapListModel<DoctorItemModel>>>() {
            override fun onPrepare() {

            }

            override fun onStart() {
                // Loading is dismissed when the request starts rather than when it finishes.
                view?.dismissLoading()
            }

            override fun onSuccess(model: WrapModel<WrapListModel<DoctorItemModel>>?) {
                // A missing model or data gives a total of 0 and a null list.
                view?.showDoctors(model?.data?.total ?: 0, model?.data?.list)
            }

            override fun onFinish() {
            }

            override fun showError(msg: String?) {
                view?.showError(msg)
            }
        })
        addDisposable(disposable)
    }

    fun loadSpecialty(searchType: Int) {
        val disposable = ApiService.fetchSearchOptions(searchType, null)
        addDisposable(disposable)
    }

}
