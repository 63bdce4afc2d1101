/*
 * Fetches the article home's banner data and channel list through ApiService and hands each result
 * to the attached ArticleHomeView. Both requests are registered with addDisposable and call
 * dismissLoading when they start. Only the channel request forwards errors to the view.
 */
package com.selrazo.eceasy.ui.main.article

import com.selrazo.eceasy.model.ArticleHomeFirstLevelModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BasePresenter
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * 文章模块首页 Presenter
 */
class HomePresenter : BasePresenter<ArticleHomeView>() {

    /** 加载首页 Banner、图标与广告数据 */
    fun loadBanners() {
        // No view method receives errors from this request. showBanner is called only on success,
        // with null when the wrapper or its data is null.
        addDisposable(ApiService.getHomeBanner(object :
            ApiCallback<WrapModel<HomeBannerModel>>(){

            override fun onPrepare() {

            }

            override fun onStart() {
                view?.dismissLoading()
            }

            override fun onSuccess(t: WrapModel<HomeBannerModel>?) {
                view?.showBanner(t?.getData())
            }

            override fun onFinish() {

            }

            override fun showError(msg: String?) {

            }

        }))
    }

    /** 加载一级频道（TabLayout 数据） */
    fun loadChannels() {
        addDisposable(ApiService.getHomeChannels(object :
            ApiCallback<WrapModel<WrapListModel<ArticleHomeFirstLevelModel>>>() {
            override fun onPrepare() {
            }

            override fun onStart() {
                view?.dismissLoading()
            }

            override fun onSuccess(t: WrapModel<WrapListModel<ArticleHomeFirstLevelModel>>?) {
                // The list is unwrapped from two wrapper levels; a null at either level reaches
                // the view as null, which hides the tab area.
                view?.showFirstLevelCategories(t?.getData()?.getList())
            }

            override fun onFinish() {

            }

            override fun showError(msg: String?) {
                // Forwards the message to the view, which also ends a running pull-to-refresh.
                view?.showError(msg)
            }

        }))
    }


}
