/*
 * Drives the doctor list screen through two requests whose callbacks report back to the attached
 * DoctorListView. loadSubjectName fetches the search option list and turns the specialty whose id
 * matches the category code into a title. loadDoctors writes that code into the caller's search
 * bean and requests one batch of doctors. Both requests go to addDisposable, and every view call
 * uses getView() with a safe call, so a callback that arrives while no view is attached does
 * nothing.
 */
package com.selrazo.eceasy.ui.subject

import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.model.SearchOptionListModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BasePresenter
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

class DoctorListPresenter : BasePresenter<DoctorListView>() {
    fun loadSubjectName(categoryDataCode: String) {
        addDisposable(
            ApiService.fetchSearchOptions(
                2,
                object : ApiCallback<WrapModel<SearchOptionListModel>>() {
                    override fun onPrepare() {
                        getView()?.showLoading()
                    }

                    override fun onSuccess(model: WrapModel<SearchOptionListModel>?) {
                        // Every specialty is checked instead of stopping at the first hit, so
                        // duplicate ids call showTitle more than once and the last one stays; no
                        // match, or a null model or list, leaves the title untouched.
                        model?.data?.specialties?.forEach {
                            if(it.id == categoryDataCode){
                                getView()?.showTitle(it.name)
                            }
                        }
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

    fun loadDoctors(containerId: Int, categoryDataCode: String, bean: SearchConditionBean) {
        // The bean is changed in place, so the request always carries categoryDataCode whatever
        // the bean held before, and the caller's bean keeps that value afterwards.
        bean.specifiedCategoryDataCode = categoryDataCode
        addDisposable(
            ApiService.searchMiniDoctors(
                containerId, bean,
                object : ApiCallback<WrapModel<WrapListModel<DoctorItemModel>>>() {
                    override fun onPrepare() {
                    }

                    override fun onSuccess(model: WrapModel<WrapListModel<DoctorItemModel>>?) {
                        // A null model or missing data reports a total of 0 and passes the list on
                        // as null.
                        getView()?.showDoctors(model?.data?.total ?: 0, model?.data?.list)
                    }

                    override fun onFinish() {
                    }

                    override fun showError(errorMsg: String?) {
                        getView()?.showError(errorMsg)
                    }

                    override fun onStart() {
                        getView()?.dismissLoading()
                    }
                }
            )
        )
    }
}
