/*
 * Fetches the merchant categories for an ad content id and publishes them on shopTypes. It uses
 * the same BaseObserver-to-LiveData pattern as CollectShopViewModel, with one DataResult posted
 * per callback.
 */
package com.selrazo.eceasy.ui.shop

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.config.ShopTypeCache
import com.selrazo.eceasy.model.ShopTypeListWrap
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver

class ShopTypeViewModel : BaseViewModel() {
    //所有类型集合
    val shopTypes = MutableLiveData<DataResult<ShopTypeListWrap?>>()

    fun fetchAllTypes(adContentId: Int) {
        launchIO {
            ApiService.fetchMerchantCategories(
                adContentId,
                object : BaseObserver<ShopTypeListWrap>() {
                    override fun onFailure(code: Int, msg: String?) {
                        shopTypes.postValue(DataResult.fail(msg, code))
                    }

                    public override fun onNetworkError() {
                        super.onNetworkError()
                        shopTypes.postValue(DataResult.noNet())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        shopTypes.postValue(DataResult.loading())
                    }

                    override fun onSuccess(wrap: ShopTypeListWrap?) {
                        // The cache is filled before posting, so an observer handling the success
                        // can already read the categories from ShopTypeCache. A null wrap passes
                        // null to the cache.
                        ShopTypeCache.setShopTypes(wrap?.merchantCateList)
                        shopTypes.postValue(DataResult.success(wrap))
                    }
                })
        }
    }
}
