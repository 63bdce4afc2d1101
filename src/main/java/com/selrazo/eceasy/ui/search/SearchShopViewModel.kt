package com.selrazo.eceasy.ui.search

import androidx.lifecycle.v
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
     * One LiveData carries every status of the page request: success, fail, loading and noNet.
     */
    val shopListLiveData = v<DataResult<WrapListModel<ShopItemModel>>>()

    /**
     * 获取筛选项数据
     */
    fun loadSearchOptions(type: Int) {
        // Each BaseObserver callback writes its own status to searchOptionLiveData, replacing the
        // previous one.
        launchIO {
            ApiService.loadSearchOptions(type, object : BaseObserver<SearchOptionListModel>() {
                override fun onNetworkError() {
                    super.onNetworkError()
                    // A network error is reported as loading, after the base handling.
                    searchOptionLiveData.n(DataResult.loading())
                }

                override fun onFailure(code: Int, message: String) {
                    searchOptionLiveData.n(DataResult.fail(message, code))
                }

                override fun onSuccess(model: SearchOptionListModel) {
                    searchOptionLiveData.n(DataResult.success(model))
                }

                override fun onComplete() {
                    super.onComplete()
                    // Runs after the base onComplete and always posts noNet, whatever result came
                    // before it.
                    searchOptionLiveData.n(DataResult.noNet())
                }
            })
        }
    }

    /**
     * 搜索
     */
    fun searchShopList(page: Int, limit: Int? = 0, bean: ShopSearchConditionBean) {
        launchIO {
            ApiService.searchMerchants(
                page,
                limit,
                bean,
                object : BaseObserver<WrapListModel<ShopItemModel>>() {
                    override fun onNetworkError() {
                        super.onNetworkError()
                        shopListLiveData.n(DataResult.loading())
                    }

                    override fun onFailure(code: Int, message: String) {
                        shopListLiveData.n(DataResult.fail(message, code))

                    }

                    override fun onSuccess(model: WrapListModel<ShopItemModel>) {
                        shopListLiveData.n(DataResult.success(model))
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // This noNet value reaches the activity's NoNet branch, which hides the
                        // skeletons.
                        shopListLiveData.n(DataResult.noNet())
                    }
                }
            )
        }
    }

    /**
     * 筛选项
     */

    val searchOptionLiveData = v<DataResult<SearchOptionListModel>>()

}
