package com.selrazo.eceasy.ui.shop

import androidx.lifecycle.v
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.library.base.model.WrapListModel

class CollectShopViewModel : BaseViewModel() {
    //收藏店铺列表
    val collectShopList = v<DataResult<List<ShopItemModel>>>()
    /**
     * The screen reads only the status of this result, never the Boolean it carries.
     */
    val favoriteResult = v<DataResult<Boolean>>()

    fun cancelFavorite(biz_id: String) {
        launchIO {
            ApiService.removeFavoriteMerchant(
                biz_id,
                object : BaseObserver<Boolean?>() {
                    override fun onFailure(code: Int, msg: String?) {
                        favoriteResult.n(DataResult.fail(msg, code))
                    }

                    public override fun onNetworkError() {
                        super.onNetworkError()
                        favoriteResult.n(DataResult.noNet())
                    }

                    // Emits a loading result when the call completes; the screen's observers
                    // ignore it, since they handle only NO_NET, SHOW_EMPTY and SHOW_RESULT.
                    override fun onComplete() {
                        super.onComplete()
                        favoriteResult.n(DataResult.loading())
                    }

                    override fun onSuccess(data: Boolean?) {
                        favoriteResult.n(DataResult.success(data))
                    }
                })
        }
    }

    fun fetchCollectShops(page: Int) {
        launchIO {
            ApiService.fetchFavoriteMerchants(
                page,
                object : BaseObserver<WrapListModel<ShopItemModel>?>() {
                    override fun onFailure(code: Int, msg: String?) {
                        collectShopList.n(DataResult.fail(msg, code))
                    }

                    public override fun onNetworkError() {
                        super.onNetworkError()
                        collectShopList.n(DataResult.noNet())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        collectShopList.n(DataResult.loading())
                    }

                    override fun onSuccess(wrap: WrapListModel<ShopItemModel>?) {
                        // A null wrap or list is still passed on as a success with null data.
                        collectShopList.n(DataResult.success(wrap?.list))
                    }
                })
        }
    }
}
