/*
 * Backs a shop detail screen with seven independent network requests: shop data, favorite state,
 * adding and removing a favorite, a share link, and paged related articles and goods. Each public
 * method starts work through launchIO and hands an ApiService call a BaseObserver. The observer's
 * callbacks are turned into DataResult values (fail, noNet, loading or success) and posted to that
 * method's own LiveData field. No field is written by more than one method, and no method reads
 * another's result, so the requests can be called in any order.
 */
package com.selrazo.eceasy.ui.shop.detail

import androidx.lifecycle.MutableLiveData
import com.selrazo.eceasy.base.BaseViewModel
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.GoodsListItemModel
import com.selrazo.eceasy.model.ShopIndexDataModel
import com.selrazo.eceasy.model.StateModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.net.BaseObserver
import com.library.base.model.WrapListModel

/**
 * Exposes one MutableLiveData per request. Observers tell the requests apart by which field
 * changes, not by anything inside the DataResult.
 */
class ShopDetailViewModel : BaseViewModel() {

    /**
     * Written only by loadShopDetail. Holds whatever the most recent fetchShopDetail callback
     * posted.
     */
    val shopDetailData = MutableLiveData<DataResult<ShopIndexDataModel>>()
    /**
     * Holds one page of related articles at a time. Each response replaces the previous value
     * rather than merging with it.
     */
    val relationArticleData = MutableLiveData<DataResult<WrapListModel<ArticleListItemModel>>>()
    /**
     * Holds one page of related goods at a time, replaced on every response just like the article
     * field.
     */
    val relationGoodsData = MutableLiveData<DataResult<WrapListModel<GoodsListItemModel>>>()
    /**
     * Written only by loadShopFavoriteState, so it is not updated by the add or remove favorite
     * calls.
     */
    val favoriteStateData = MutableLiveData<DataResult<StateModel>>()
    /**
     * Adding and removing use separate fields, favoriteData and cancelFavoriteData, so their
     * results never overwrite each other. The add call carries an Int payload from the server,
     * while the remove call carries a Boolean.
     */
    val favoriteData = MutableLiveData<DataResult<Int>>()
    val cancelFavoriteData = MutableLiveData<DataResult<Boolean>>()
    val shareLinkData = MutableLiveData<DataResult<String>>()

    /**
     * Removes the shop from favorites. It posts a fail result with the server's message and code,
     * noNet on network error, or success with the returned Boolean.
     */
    fun cancelShopFavorite(bizId: String) {
        launchIO {
            ApiService.removeFavoriteMerchant(bizId, object : BaseObserver<Boolean>() {
                override fun onFailure(code: Int, message: String) {
                    // DataResult.fail takes the message first and the code second, which is the
                    // reverse of the callback's parameter order.
                    cancelFavoriteData.postValue(DataResult.fail(message, code))
                }

                override fun onNetworkError() {
                    // Calls super first, so any base handling of the network error runs before
                    // noNet is posted.
                    super.onNetworkError()
                    cancelFavoriteData.postValue(DataResult.noNet())
                }

                override fun onComplete() {
                    super.onComplete()
                    cancelFavoriteData.postValue(DataResult.loading())
                }

                override fun onSuccess(data: Boolean) {
                    cancelFavoriteData.postValue(DataResult.success(data))
                }
            })
        }
    }

    /**
     * Adds the shop to favorites and reports through favoriteData using the same
     * callback-to-DataResult mapping as cancelShopFavorite.
     */
    fun doShopFavorite(bizId: String) {
        launchIO {
            ApiService.addFavoriteMerchant(bizId, object : BaseObserver<Int>() {
                override fun onFailure(code: Int, message: String) {
                    favoriteData.postValue(DataResult.fail(message, code))
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    favoriteData.postValue(DataResult.noNet())
                }

                override fun onComplete() {
                    super.onComplete()
                    favoriteData.postValue(DataResult.loading())
                }

                override fun onSuccess(data: Int) {
                    favoriteData.postValue(DataResult.success(data))
                }
            })
        }
    }

    /**
     * 获取分享链接
     */
    fun getShareBranchLink(type: Int?, jumpStore: Int?, doctorCode: String?, shareTitle: String?) {
        launchIO {
            ApiService.requestJumpLink(type, jumpStore, doctorCode, shareTitle, object :
                BaseObserver<String>() {
                override fun onFailure(code: Int, message: String) {
                    shareLinkData.postValue(DataResult.fail(message, code))
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    shareLinkData.postValue(DataResult.noNet())
                }

                override fun onComplete() {
                    super.onComplete()
                    shareLinkData.postValue(DataResult.loading())
                }

                override fun onSuccess(data: String) {
                    shareLinkData.postValue(DataResult.success(data))
                }
            })
        }
    }

    /**
     * Fetches the shop's index data by bizId, posting the outcome to shopDetailData.
     */
    fun loadShopDetail(bizId: String) {
        launchIO {
            ApiService.fetchShopDetail(bizId, object : BaseObserver<ShopIndexDataModel>() {
                override fun onFailure(code: Int, message: String) {
                    shopDetailData.postValue(DataResult.fail(message, code))
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    shopDetailData.postValue(DataResult.noNet())
                }

                override fun onComplete() {
                    super.onComplete()
                    shopDetailData.postValue(DataResult.loading())
                }

                override fun onSuccess(data: ShopIndexDataModel) {
                    shopDetailData.postValue(DataResult.success(data))
                }
            })
        }
    }

    /**
     * Asks the server whether the shop is a favorite and posts the resulting StateModel to
     * favoriteStateData.
     */
    fun loadShopFavoriteState(bizId: String) {
        launchIO {
            ApiService.fetchFavoriteMerchantState(bizId, object : BaseObserver<StateModel>() {
                override fun onFailure(code: Int, message: String) {
                    favoriteStateData.postValue(DataResult.fail(message, code))
                }

                override fun onNetworkError() {
                    super.onNetworkError()
                    favoriteStateData.postValue(DataResult.noNet())
                }

                override fun onComplete() {
                    super.onComplete()
                    favoriteStateData.postValue(DataResult.loading())
                }

                override fun onSuccess(data: StateModel) {
                    favoriteStateData.postValue(DataResult.success(data))
                }
            })
        }
    }

    /**
     * Forwards page unchanged, with no bounds check here. Responses for every page go to the same
     * field, so whichever callback posts last is the value observers see.
     */
    fun loadShopRelationArticle(page: Int, bizId: String) {
        launchIO {
            ApiService.fetchMerchantArticles(
                page,
                bizId,
                object : BaseObserver<WrapListModel<ArticleListItemModel>>() {
                    override fun onFailure(code: Int, message: String) {
                        relationArticleData.postValue(DataResult.fail(message, code))
                    }

                    override fun onNetworkError() {
                        super.onNetworkError()
                        relationArticleData.postValue(DataResult.noNet())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        relationArticleData.postValue(DataResult.loading())
                    }

                    override fun onSuccess(data: WrapListModel<ArticleListItemModel>) {
                        relationArticleData.postValue(DataResult.success(data))
                    }
                })
        }
    }

    /**
     * Works like loadShopRelationArticle but for goods, posting each page of results to
     * relationGoodsData.
     */
    fun getShopRelationGoods(page: Int, bizId: String) {
        launchIO {
            ApiService.fetchMerchantGoods(
                page,
                bizId,
                object : BaseObserver<WrapListModel<GoodsListItemModel>>() {
                    override fun onFailure(code: Int, message: String) {
                        relationGoodsData.postValue(DataResult.fail(message, code))
                    }

                    override fun onNetworkError() {
                        super.onNetworkError()
                        relationGoodsData.postValue(DataResult.noNet())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        relationGoodsData.postValue(DataResult.loading())
                    }

                    override fun onSuccess(data: WrapListModel<GoodsListItemModel>) {
                        relationGoodsData.postValue(DataResult.success(data))
                    }
                })
        }
    }

}
