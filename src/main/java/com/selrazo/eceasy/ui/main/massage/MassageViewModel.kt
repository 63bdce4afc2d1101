/*
 * Loads merchant banner ads, shop search options and pages of shops, each on an IO coroutine
 * through ApiService, and exposes the results as DataResult values in three LiveData streams. Each
 * request gets its own BaseObserver whose success, failure, completion and network-loss callbacks
 * post success, fail, loading and noNet results to that request's stream. Every callback uses
 * postValue, so results can be posted from a background thread and are delivered to observers on
 * the main thread.
 */
package com.selrazo.eceasy.ui.main.massage

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.model.SearchOptionListModel
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.library.base.model.WrapListModel

class MassageViewModel : BaseViewModel() {
    val bannerLiveData = MutableLiveData<DataResult<HomeBannerModel>>()
    /**
     * Holds one page of shops at a time, so each loadShopList result replaces the previous value
     * rather than appending to it.
     */
    val shopListLiveData = MutableLiveData<DataResult<WrapListModel<ShopItemModel>>>()
    val searchParamsLiveData = MutableLiveData<DataResult<SearchOptionListModel>>()

    /**
     * Nothing is posted before the request starts, so the first value observers see comes from one
     * of the observer callbacks.
     */
    fun loadBannerData() {
        launchIO {
            ApiService.fetchMerchantAd(object : BaseObserver<HomeBannerModel>() {
                override fun onSuccess(model: HomeBannerModel) {
                    bannerLiveData.postValue(DataResult.success(model))
                }

                // Passes the message first and the code second, the reverse of the callback's
                // parameter order.
                override fun onFailure(code: Int, message: String) {
                    bannerLiveData.postValue(DataResult.fail(message, code))
                }

                override fun onComplete() {
                    super.onComplete()
                    bannerLiveData.postValue(DataResult.loading())
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    bannerLiveData.postValue(DataResult.noNet())
                }

            })
        }
    }

    fun loadSearchParams() {
        launchIO {
            ApiService.loadSearchOptions(36, object : BaseObserver<SearchOptionListModel>() {
                override fun onSuccess(model: SearchOptionListModel) {
                    searchParamsLiveData.postValue(DataResult.success(model))
                }

                override fun onFailure(code: Int, message: String) {
                    searchParamsLiveData.postValue(DataResult.fail(message, code))
                }

                override fun onComplete() {
                    super.onComplete()
                    searchParamsLiveData.postValue(DataResult.loading())
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    searchParamsLiveData.postValue(DataResult.noNet())
                }

            })
        }
    }

    /**
     * The page and bean are passed on unchanged, and no page count is kept here, so the caller
     * must track which page comes next.
     */
    fun loadShopList(page: Int, bean: ShopSearchConditionBean) {
        launchIO {
            // The observer is built before the call so it can be passed by the callback name
            // alongside bean.
            val observer = object :  BaseObserver<WrapListModel<ShopItemModel>>() {
                override fun onSuccess(model: WrapListModel<ShopItemModel>) {
                    shopListLiveData.postValue(DataResult.success(model))
                }

                override fun onFailure(code: Int, message: String) {
                    shopListLiveData.postValue(DataResult.fail(message, code))
                }

                override fun onComplete() {
                    super.onComplete()
                    shopListLiveData.postValue(DataResult.loading())
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    shopListLiveData.postValue(DataResult.noNet())
                }

            }
            // The second parameter of fetchShopList keeps its default value
            ApiService.searchMerchants(page, bean = bean, callback = observer)
        }
    }
}
