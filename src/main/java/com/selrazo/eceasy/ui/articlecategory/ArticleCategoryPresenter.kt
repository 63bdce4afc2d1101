/*
 * Presenter that requests channel data through ApiService and passes each result to the attached
 * ArticleDescriptionView. Each public method starts one request with an anonymous ApiCallback,
 * then hands the returned disposable to addDisposable from BasePresenter. Callbacks reach the view
 * only through the nullable view, so a null view turns each callback into a no-op. loadCategories
 * does the only real data shaping: it turns the channel tree into a list of parents and a flat
 * list of headers and children. The favorite-state lookup is skipped when the user is not logged
 * in.
 */
package com.selrazo.eceasy.ui.articlecategory

import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.model.ArticleCategoryItemModel
import com.selrazo.eceasy.model.ArticleCategoryModel
import com.selrazo.eceasy.model.ArticleDetailModel
import com.selrazo.eceasy.model.ArticleListModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.model.StateModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.app.AppGlobals
import com.library.base.base.BasePresenter
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.utils.ToastUtils

import java.util.ArrayList

class ArticleCategoryPresenter: BasePresenter<ArticleDescriptionView>() {

    /**
     * 加载分类数据
     */
    fun loadCategories(channelId: Int?) {
        // Builds two lists from one response. The left list holds the parent channels, with the
        // first one marked checked. The right list holds, for each parent, a header item (viewType
        // 1, with id and parent_id both set to the parent's id) followed by that parent's
        // children. Example: parents A(a1,a2,a3) and B(none) give left [A✓,B] and right
        // [hdrA,a1,a2,a3,hdrB].
        val disposable = ApiService.fetchChannelChildren(channelId, object : ApiCallback<WrapModel<ArticleCategoryModel>>() {
            override fun onPrepare() {
            }

            override fun onStart() {
                view?.dismissLoading()
            }

            override fun onFinish() {
            }

            override fun showError(error: String?) {
                view?.showError(error)
            }

            override fun onSuccess(wrapModel: WrapModel<ArticleCategoryModel>?) {
                val leftChannelList = ArrayList<ArticleCategoryItemModel>()
                val rightChannelList = ArrayList<ArticleCategoryItemModel>()

                // A null wrapModel, data or list leaves both lists empty, but showCategories is
                // still called with them.
                wrapModel?.data?.list?.forEachIndexed { index, parentChannel ->
                    if (index == 0) {
                        // Only the first parent is set here; later parents keep whatever isCheck
                        // value the model already has.
                        parentChannel.isCheck = true
                    }
                    leftChannelList.add(parentChannel)
                    rightChannelList.add(ArticleCategoryItemModel().apply {
                        viewType = 1
                        id = parentChannel.id
                        parent_id = parentChannel.id
                        name = parentChannel.name
                    })

                    // 标记子项圆角位置：首项为1，末项为2，仅有一项时为3
                    parentChannel.child.apply {
                        // A size of 2 ends the same way as the else branch. Middle children keep
                        // their existing connerIndex: with four children, only index 0 gets 1 and
                        // index 3 gets 2. The empty case is skipped so that this[0] is never read.
                        when(this.size) {
                            1 -> {
                                this[0].connerIndex = 3
                            }
                            2 -> {
                                this[0].connerIndex = 1
                                this[1].connerIndex = 2
                            }
                            0 -> {}
                            else -> {
                                this[0].connerIndex = 1
                                this[size - 1].connerIndex = 2
                            }
                        }
                    }
                    // The child objects marked above are the same ones added here, so their
                    // connerIndex values appear in the right list, in server order after their
                    // header.
                    rightChannelList.addAll(parentChannel.child)
                }

                // The title is null whenever wrapModel or data is null.
                view?.showCategories(leftChannelList, rightChannelList, wrapModel?.data?.title)
            }

        })
        addDisposable(disposable)
    }

    /**
     * 加载文章列表
     */
    fun loadArticleList(page: Int, channelId: Int?, level: ArticleLevel?) {
        // The second argument is always null here. A null level sends null in place of
        // level.level, and the page number is passed through unchanged.
        val disposable = ApiService.searchArticles(page, null, channelId, level?.level, object : ApiCallback<WrapModel<ArticleListModel>>() {
            override fun onPrepare() {
            }

            override fun onStart() {
                view?.dismissLoading()
            }

            override fun onFinish() {
            }

            override fun showError(error: String?) {
                view?.showError(error)
            }

            override fun onSuccess(wrapModel: WrapModel<ArticleListModel>?) {

                // A missing list is forwarded as null rather than as an empty list.
                view?.showArticleList(wrapModel?.data?.list)
            }
        })
        addDisposable(disposable)
    }

    /**
     * 加载文章详情
     */
    fun loadArticleDetail(channelId: Int?) {
        // The only request here that calls showLoading in onPrepare and showContent in onFinish.
        // The other requests only dismiss loading in onStart.
        val disposable = ApiService.fetchChannelDetail(channelId, object : ApiCallback<WrapModel<ArticleDetailModel>>() {
            override fun onPrepare() {
                view?.showLoading()
            }

            override fun onStart() {
                view?.dismissLoading()
            }

            override fun onFinish() {
                view?.showContent()
            }

            override fun showError(error: String?) {
                view?.showError(error)
            }

            override fun onSuccess(wrapModel: WrapModel<ArticleDetailModel>?) {
                view?.showArticleDetail(wrapModel?.data)
            }

        })
        addDisposable(disposable)
    }

    /**
     * 加载Banner
     */
    fun danceThumbUp(channelId: Int?) {
        // Requests the banners for the channel and forwards the data object, or null, to
        // showBanner.
        val disposable = ApiService.fetchChannelBanners(channelId, object : ApiCallback<WrapModel<HomeBannerModel>>() {
            override fun onPrepare() {
            }

            override fun onStart() {
                view?.dismissLoading()
            }

            override fun onFinish() {
            }

            override fun showError(error: String?) {
                view?.showError(error)
            }

            override fun onSuccess(wrapModel: WrapModel<HomeBannerModel>?) {
                view?.showBanner(wrapModel?.data)
            }
        })
        addDisposable(disposable)
    }

    fun submitFollow(channelId: Int) {
        // Calls removeFavoriteChannel. This callback does not override onStart, so it never calls
        // dismissLoading.
        val disposable = ApiService.removeFavoriteChannel(channelId, object : ApiCallback<WrapModel<Boolean>>() {
            override fun onPrepare() {
            }

            override fun onFinish() {
            }

            override fun showError(error: String?) {
                view?.showError(error)
            }

            override fun onSuccess(wrapModel: WrapModel<Boolean>?) {
                // The toast text comes from a string resource id, shown before the Boolean result
                // goes to showLoadMoreState.
                ToastUtils.showToastMessage(AppGlobals.getString(2131755095))
                view?.showLoadMoreState(wrapModel?.data)
            }

        })
        addDisposable(disposable)
    }

    fun loadArticleCount(channelId: Int) {
        // Calls addFavoriteChannel. The count can reach showTotalCount by two paths: the success
        // data, or the custom event below.
        val disposable = ApiService.addFavoriteChannel(channelId, object : ApiCallback<WrapModel<Int>>() {
            override fun onPrepare() {
            }

            override fun onFinish() {
            }

            override fun showError(error: String?) {
                view?.showError(error)
            }

            override fun onSuccess(wrapModel: WrapModel<Int>?) {
                ToastUtils.showToastMessage(AppGlobals.getString(2131755352))
                view?.showTotalCount(wrapModel?.data)
            }

            // Returning true marks state 110001 as handled here. Every other state is left to
            // ApiCallback's own onCustomEvent.
            override fun onCustomEvent(eventId: String?, state: Int, extra: Any?): Boolean {
                // 状态码110001时，附带数据为数量
                if (state == 110001) {
                    view?.showTotalCount(extra as Int)
                    return true
                }
                return super.onCustomEvent(eventId, state, extra)
            }
        })
        addDisposable(disposable)
    }

    fun loadFavorStatus(channelId: Int) {
        // When the user is not logged in, no request is made and the view is not updated.
        if (!LoginHelper.isLoggedIn()) return
        val disposable = ApiService.fetchChannelFavoriteState(channelId, object : ApiCallback<WrapModel<StateModel>>() {
            override fun onPrepare() {
            }

            override fun onFinish() {
            }

            // Errors are ignored here, unlike in the other requests, which forward them to
            // view.showError.
            override fun showError(error: String?) {
            }

            override fun onSuccess(wrapModel: WrapModel<StateModel>?) {
                // Passes null to showRefreshResult if wrapModel, data or isFavors is missing.
                view?.showRefreshResult(wrapModel?.data?.isFavors)
            }
        })
        addDisposable(disposable)
    }
}
