/*
 * Loads pages of favourite shops and removes a single favourite through ApiService. Each outcome
 * is exposed as a DataResult on a LiveData that CollectShopActivity observes. Both calls run
 * inside launchIO and report through BaseObserver callbacks. Each callback posts one result, so
 * one request can deliver several values to the observer. postValue lets these callbacks publish
 * from any thread.
 */
package com.selrazo.eceasy.ui.shop

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.library.base.model.WrapListModel

class CollectShopViewModel : BaseViewModel() {
    //收藏店铺列表
    val collectShopList = MutableLiveData<DataResult<List<ShopItemModel>>>()
    /**
     * Carries the outcome of cancelFavorite; the activity acts only on a success value.
     */
    val favoriteResult = MutableLiveData<DataResult<Boolean>>()

    fun cancelFavorite(biz_id: String) {
        launchIO {
            ApiService.removeFavoriteMerchant(
                biz_id,
                object : BaseObserver<Boolean>() {
                    override fun onFailure(code: Int, msg: String?) {
                        // Failure keeps the server message and code in the result.
                        favoriteResult.postValue(DataResult.fail(msg, code))
                    }

                    public override fun onNetworkError() {
                        super.onNetworkError()
                        favoriteResult.postValue(DataResult.noNet())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // A loading result is posted after the base completion handling; both
                        // observers in CollectShopActivity ignore it in their else branches.
                        favoriteResult.postValue(DataResult.loading())
                    }

                    override fun onSuccess(data: Boolean?) {
                        favoriteResult.postValue(DataResult.success(data))
                    }
                })
        }
    }

    fun fetchCollectShops(page: Int) {
        launchIO {
            ApiService.fetchFavoriteMerchants(
                page,
                object : BaseObserver<WrapListModel<ShopItemModel>>() {
                    override fun onFailure(code: Int, msg: String?) {
                        collectShopList.postValue(DataResult.fail(msg, code))
                    }

                    public override fun onNetworkError() {
                        super.onNetworkError()
                        collectShopList.postValue(DataResult.noNet())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // Same completion handling as in cancelFavorite: a loading result that the
                        // activity ignores.
                        collectShopList.postValue(DataResult.loading())
                    }

                    override fun onSuccess(wrap: WrapListModel<ShopItemModel>?) {
                        // A null wrapper produces success with a null list rather than a failure.
                        collectShopList.postValue(DataResult.success(wrap?.list))
                    }
                })
        }
    }
}
