/*
 * Loads the filter options for doctor search and runs doctor searches, passing the results to a
 * DoctorSearchView. Both requests register their disposables with the base presenter. Both reach
 * the view only through getView()?, so a detached view gets no calls. Only loading the options
 * shows and dismisses a loading indicator; a doctor search leaves it untouched.
 */
package com.selrazo.eceasy.ui.search

import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.model.SearchOptionListModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BasePresenter
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

class DoctorSearchPresenter : BasePresenter<DoctorSearchView>() {
    fun loadSearchOptions(searchType: Int) {
        addDisposable(ApiService.fetchSearchOptions(searchType, object :
            ApiCallback<WrapModel<SearchOptionListModel>>() {
            override fun onPrepare() {
                getView()?.showLoading()
            }
            override fun onStart() {
                getView()?.dismissLoading()
            }
            override fun onSuccess(response: WrapModel<SearchOptionListModel>?) {
                // A response without data is dropped, so showSearchOptions never receives a null
                // data field from this path.
                if(null==response||null==response.data){
                    return
                }
                getView()?.showSearchOptions(response)

            }

            override fun showError(error: String?) {
                getView()?.showError(error)
            }
            override fun onFinish() {
                getView()?.showContent()
            }
        }))
    }
    fun searchDoctors(offset: Int,conditionBean: SearchConditionBean) {
        addDisposable(ApiService.searchMiniDoctors(offset,conditionBean, object :
            ApiCallback<WrapModel<WrapListModel<DoctorItemModel>>>() {
            // Left empty, so a doctor search shows no loading indicator.
            override fun onPrepare() {
            }
            override fun onStart() {
            }
            override fun onSuccess(doctors: WrapModel<WrapListModel<DoctorItemModel>>?) {
                // Total falls back to 0 when the response or its data is missing; for example, a
                // null response gives showDoctors(0, null).
                getView()?.showDoctors(doctors?.data?.total?:0,doctors?.data?.list)
            }

            override fun showError(error: String?) {
                getView()?.showError(error)
            }
            override fun onFinish() {
                getView()?.showContent()
            }
        }))
    }
}
