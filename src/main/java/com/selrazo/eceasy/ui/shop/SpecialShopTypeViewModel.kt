package com.selrazo.eceasy.ui.shop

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
 * Exposes the shop page and the category name as DataResult values for the activity to observe.
 */
class SpecialShopTypeViewModel : BaseViewModel() {
    val shopListLiveData = MutableLiveData<DataResult<WrapListModel<ShopItemModel>>>()
    val categoryNameLiveData = MutableLiveData<DataResult<String>>()
    fun getCategoryName(
        categoryDataCode: String,
    ) {
        launchRequest {
            ApiService.loadSearchOptions(
                type = 32,
                observer = object : BaseObserver<SearchOptionListModel>() {
                    override fun onFailure(code: Int, message: String?) {
                        categoryNameLiveData.n(DataResult.fail(message, code))
                    }

                    override fun onNetworkError() {
                        super.onNetworkError()
                        categoryNameLiveData.n(DataResult.noNet())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // The activity's observers do nothing for LOADING, so this result changes
                        // no view.
                        categoryNameLiveData.n(DataResult.loading())
                    }

                    override fun onSuccess(model: SearchOptionListModel?) {
                        // Each specialty whose id equals categoryDataCode posts its name. With no
                        // match nothing is posted and the title stays unchanged.
                        model?.specialties?.forEach { item ->
                            if (item.id == categoryDataCode) {
                                categoryNameLiveData.n(DataResult.success(item.name))
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * page is the 1-based index the activity keeps in containerId.
     */
    fun getShopList(page: Int, bean: ShopSearchConditionBean?) {
        launchRequest {
            ApiService.searchMerchants(
                page = page,
                bean = bean,
                callback = object : BaseObserver<WrapListModel<ShopItemModel>>() {
                    override fun onFailure(code: Int, message: String?) {
                        shopListLiveData.n(DataResult.fail(message, code))
                    }

                    override fun onNetworkError() {
                        super.onNetworkError()
                        shopListLiveData.n(DataResult.noNet())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        shopListLiveData.n(DataResult.loading())
                    }

                    // A null model is still posted as success. The activity's result?.data?.apply
                    // then skips showing the list.
                    override fun onSuccess(model: WrapListModel<ShopItemModel>?) {
                        shopListLiveData.n(DataResult.success(model))
                    }
                }
            )
        }
    }
}
