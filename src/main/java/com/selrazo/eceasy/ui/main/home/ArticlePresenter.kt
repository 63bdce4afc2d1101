/*
 * Runs the home-screen network requests through ApiService and hands each result to the attached
 * HomeView. Every method builds an ApiCallback that passes the unwrapped data to one view method
 * on success and the error text to showError on failure, then registers the call with
 * addDisposable. Each callback goes through view?., so a result that arrives while no view is
 * attached is dropped. Only the three list requests call dismissLoading when they start; the two
 * banner requests do not override onStart.
 */
package com.selrazo.eceasy.ui.main.home

import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.model.ArticleFirstLevelModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.ArticleListModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BasePresenter
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

class ArticlePresenter : BasePresenter<HomeView>() {

    /**
     * Delivers the channel list to showFirstLevelTabs; a null wrapper or null data reaches the
     * view as null.
     */
    fun loadFirstLevelList() {
        val call = ApiService.fetchChannelList(
            object : ApiCallback<WrapModel<List<ArticleFirstLevelModel>>>() {
                override fun onSuccess(model: WrapModel<List<ArticleFirstLevelModel>>?) {
                    view?.showFirstLevelTabs(model?.data)
                }

                override fun onPrepare() = Unit

                override fun onStart() {
                    view?.dismissLoading()
                }

                override fun onFinish() = Unit
                override fun showError(error: String?) {
                    view?.showError(error)
                }
            }
        )
        addDisposable(call)
    }

    /**
     * Sends the popular-channel data to showBanner, the same target as loadChannelBanners, so the
     * fragment's list type decides which of the two fills its header.
     */
    fun loadHomeBanners() {
        val call = ApiService.fetchPopularChannels(
            object : ApiCallback<WrapModel<HomeBannerModel>>() {
                override fun onSuccess(model: WrapModel<HomeBannerModel>?) {
                    view?.showBanner(model?.data)
                }

                override fun onPrepare() = Unit
                override fun onFinish() = Unit
                override fun showError(error: String?) {
                    view?.showError(error)
                }
            }
        )
        addDisposable(call)
    }

    /**
     * Unwraps the page's items from the nested wrappers; if either wrapper is missing,
     * showArticleList gets null, which the fragment handles like an empty page.
     */
    fun loadChannelArticles(page: Int, channelId: Int?) {
        val call = ApiService.fetchPopularArticles(
            page = page,
            channelId = channelId,
            callback = object : ApiCallback<WrapModel<WrapListModel<ArticleListItemModel>>>() {
                override fun onSuccess(model: WrapModel<WrapListModel<ArticleListItemModel>>?) {
                    view?.showArticleList(model?.data?.list)
                }

                override fun onPrepare() = Unit

                override fun onStart() {
                    view?.dismissLoading()
                }

                override fun onFinish() = Unit
                override fun showError(error: String?) {
                    view?.showError(error)
                }
            }
        )
        addDisposable(call)
    }

    /** 文章列表 */
    fun loadArticles(page: Int, channelId: Int?, levelValue: ArticleLevel?) {
        // The second search argument is always null here, and a null level is passed on as null;
        // only the list inside the returned model reaches the view.
        val call = ApiService.searchArticles(
            page,
            null,
            channelId,
            levelValue?.level,
            object : ApiCallback<WrapModel<ArticleListModel>>() {
                override fun onSuccess(model: WrapModel<ArticleListModel>?) {
                    view?.showArticleList(model?.data?.list)
                }

                override fun onPrepare() = Unit

                override fun onStart() {
                    view?.dismissLoading()
                }

                override fun onFinish() = Unit
                override fun showError(errorMsg: String?) {
                    view?.showError(errorMsg)
                }
            }
        )
        addDisposable(call)
    }

    /** 栏目的 BANNER 和推荐位 */
    fun loadChannelBanners(channelId: Int?) {
        // Has no onStart override, so starting this request does not run dismissLoading. The
        // fragment requests this and the page-1 articles side by side, so the two may return in
        // either order.
        val call = ApiService.fetchChannelBanners(
            channelId = channelId,
            callback = object : ApiCallback<WrapModel<HomeBannerModel>>() {
                override fun onSuccess(model: WrapModel<HomeBannerModel>?) {
                    view?.showBanner(model?.data)
                }

                override fun onPrepare() = Unit
                override fun onFinish() = Unit
                override fun showError(errorMsg: String?) {
                    view?.showError(errorMsg)
                }
            }
        )
        addDisposable(call)
    }
}
