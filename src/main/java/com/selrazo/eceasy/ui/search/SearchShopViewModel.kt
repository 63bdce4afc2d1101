/*
 * Runs the filter-option request and the shop search request inside launchIO and turns each
 * BaseObserver callback into a DataResult posted to a LiveData. The activity observes
 * shopListLiveData and switches on its status; searchOptionLiveData carries filter options in the
 * same way. postValue is used because it can be called from any thread and delivers the value to
 * observers on the main thread.
 */
package com.selrazo.eceasy.ui.search

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.SearchOptionListModel
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.library.base.model.WrapListModel

/**
 * 搜索
 */
class SearchShopViewModel : BaseViewModel() {

    /**
     * Every page shares this one LiveData, so the observer can tell pages apart only through the
     * activity's own page counter.
     */
    val shopListLiveData = MutableLiveData<DataResult<WrapListModel<ShopItemModel>>>()

    /**
     * 获取筛选项数据
     */
    fun loadSearchOptions(type: Int) {
        // searchOptionLiveData is declared further down, but as a property initializer it is
        // created when the object is built, before this can run.
        launchIO {
            ApiService.loadSearchOptions(type, object : BaseObserver<SearchOptionListModel>() {
                override fun onNetworkError() {
                    super.onNetworkError()
                    // A network error is reported as loading status, not as fail.
                    searchOptionLiveData.postValue(DataResult.loading())
                }

                override fun onFailure(code: Int, message: String) {
                    // Fail carries the server message and code for the observer to show.
                    searchOptionLiveData.postValue(DataResult.fail(message, code))
                }

                override fun onSuccess(model: SearchOptionListModel) {
                    searchOptionLiveData.postValue(DataResult.success(model))
                }

                override fun onComplete() {
                    super.onComplete()
                    // onComplete posts a noNet result as well.
                    searchOptionLiveData.postValue(DataResult.noNet())
                }
            })
        }
    }

    /**
     * 搜索
     */
    fun searchShopList(page: Int, limit: Int? = 0, bean: ShopSearchConditionBean) {
        // page and limit are passed to the API unchanged; limit defaults to 0.
        launchIO {
            ApiService.searchMerchants(
                page,
                limit,
                bean,
                object : BaseObserver<WrapListModel<ShopItemModel>>() {
                    override fun onNetworkError() {
                        super.onNetworkError()
                        // As for the options, a network error is posted as loading, which the
                        // activity ignores.
                        shopListLiveData.postValue(DataResult.loading())
                    }

                    override fun onFailure(code: Int, message: String) {
                        shopListLiveData.postValue(DataResult.fail(message, code))

                    }

                    override fun onSuccess(model: WrapListModel<ShopItemModel>) {
                        shopListLiveData.postValue(DataResult.success(model))
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // This noNet value reaches the activity's NoNet branch, which hides the
                        // skeleton and settles the refresh layout.
                        shopListLiveData.postValue(DataResult.noNet())
                    }
                }
            )
        }
    }

    /**
     * 筛选项
     */

    val searchOptionLiveData = MutableLiveData<DataResult<SearchOptionListModel>>()

}
