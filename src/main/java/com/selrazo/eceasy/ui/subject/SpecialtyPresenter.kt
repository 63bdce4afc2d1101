/*
 * Loads what a specialty screen shows through two independent requests, each reporting back to the
 * attached SpecialtyView. loadSubjects fetches the search option list and passes its specialties
 * straight to showSubjects, and loadSpecialties does the same with the ListSpecialtyModel for the
 * given type. Both callbacks show loading in onPrepare, show content in onFinish, forward errors
 * and hide loading in onStart, and each request is registered with addDisposable.
 */
package com.selrazo.eceasy.ui.subject

import com.selrazo.eceasy.model.ListSpecialtyModel
import com.selrazo.eceasy.model.SearchOptionListModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BasePresenter
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

class SpecialtyPresenter : BasePresenter<SpecialtyView>() {

    fun loadSubjects() {
        addDisposable(
            ApiService.fetchSearchOptions(
                2,
                object : ApiCallback<WrapModel<SearchOptionListModel>>() {
                    override fun onPrepare() {
                        getView()?.showLoading()
                    }

                    override fun onSuccess(model: WrapModel<SearchOptionListModel>?) {
                        // A null model or missing data reaches the view as null, so showSubjects
                        // must accept null.
                        getView()?.showSubjects(model?.data?.specialties)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }

                    override fun showError(errorMsg: String?) {
                        getView()?.showError(errorMsg)
                    }

                    override fun onStart() {
                        getView()?.dismissLoading()
                    }
                })
        )
    }

    fun loadSpecialties(type:Int) {
        addDisposable(
            ApiService.fetchAdSpecialties(type,
                object : ApiCallback<WrapModel<ListSpecialtyModel>>() {
                    override fun onPrepare() {
                        getView()?.showLoading()
                    }

                    override fun onSuccess(model: WrapModel<ListSpecialtyModel>?) {
                        // The whole payload goes through unfiltered, possibly null.
                        getView()?.showSpecialties(model?.data)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }

                    override fun showError(errorMsg: String?) {
                        getView()?.showError(errorMsg)
                    }

                    override fun onStart() {
                        getView()?.dismissLoading()
                    }
                })
        )
    }

}
