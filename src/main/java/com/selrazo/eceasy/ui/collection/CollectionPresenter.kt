/*
 * Sends favorites-related requests through ApiService and passes their results to the attached
 * CollectionView. Each public method builds one ApiCallback as an anonymous object, hands it to a
 * single ApiService call, and registers the returned value with BasePresenter's addDisposable. The
 * presenter keeps no fields of its own: values such as ids, remarks and the isCollected flag are
 * captured by the callbacks and passed back to the view when the request succeeds. Every view call
 * goes through getView() with a safe call, so nothing reaches the view while getView() returns
 * null.
 */
package com.selrazo.eceasy.ui.collection

import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.ChannelModel
import com.selrazo.eceasy.model.DirectoryItemModel
import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.app.AppGlobals
import com.library.base.base.BasePresenter
import com.library.base.net.ApiCallback
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.utils.ToastUtils

/**
 * 收藏列表
 */
class CollectionPresenter : BasePresenter<CollectionView>() {

    /**
     * Calls setChannelTop for the given channel. onPrepare and showError are empty here, so no
     * loading indicator is shown and a failed request does not reach the view's error handling.
     */
    fun loadCollectStatus(channelId: Int) {
        addDisposable(
                ApiService.setChannelTop(channelId, object : ApiCallback<WrapModel<Boolean>>() {

                    override fun onPrepare() {

                    }

                    override fun onSuccess(result: WrapModel<Boolean>?) {
                        // The toast text is resolved through AppGlobals.getString rather than
                        // passed as a resource id.
                        ToastUtils.showToastMessage(AppGlobals.getString(R.string.eceasy_collection_move_success_desc))
                        // result?.data is a nullable Boolean, so the view receives null when the
                        // response or its data is missing.
                        getView()?.onStatusChanged(result?.data)
                    }

                    override fun showError(error: String?) {

                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }

                })
        )
    }

    /**
     * Calls removeArticleFavorite with both nullable arguments unchanged and shows loading while
     * the request runs.
     */
    fun moveCollectionItem(articleId: Int?, toType: Int?) {
        addDisposable(
                ApiService.removeArticleFavorite(articleId, toType, object : ApiCallback<WrapModel<String>>() {

                    override fun onPrepare() {
                        getView()?.showLoading()
                    }

                    override fun onSuccess(result: WrapModel<String>?) {
                        ToastUtils.showResourceToast(R.string.eceasy_collection_move_success_desc)
                        // The view receives the articleId and toType that the caller passed in.
                        // The String payload of the response is not read.
                        getView()?.onArticleCountChanged(articleId, toType)
                    }

                    override fun showError(error: String?) {
                        getView()?.showError(error)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }
                })
        )
    }

    /**
     * Calls deleteFavoriteDirectory with the given directory id. On success, that same id (not
     * anything from the response) is handed to onCountLoaded.
     */
    fun deleteCollectionItem(id: Int?) {
        addDisposable(
                ApiService.deleteFavoriteDirectory(id, object : ApiCallback<WrapModel<String>>() {

                    override fun onPrepare() {
                        getView()?.showLoading()
                    }

                    override fun onSuccess(result: WrapModel<String>?) {
                        getView()?.onCountLoaded(id)
                    }

                    override fun showError(error: String?) {
                        getView()?.showError(error)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }

                })
        )
    }

    /**
     * Uses named arguments, so the order of id, remark and callback here does not depend on the
     * parameter order of updateCollectionRemark.
     */
    fun updateCollectionRemark(id: Int?, remark: String?) {
        addDisposable(
                ApiService.updateCollectionRemark(
                        id = id,
                        remark = remark,
                        callback = object : ApiCallback<WrapModel<String>>() {

                            override fun onPrepare() {

                            }

                            override fun onSuccess(result: WrapModel<String>?) {
                                // Passes the caller's remark together with the server's data
                                // string, either of which may be null.
                                getView()?.onError(remark, result?.data)
                            }

                            override fun showError(error: String?) {
                                // Failures are shown as a toast here rather than through the
                                // view's showError.
                                ToastUtils.showToastMessage(error)
                            }

                            override fun onFinish() {
                                getView()?.showContent()
                            }
                        }
                )
        )
    }

    /**
     * Calls removeFavoriteChannel with the doctorId value and shows no loading indicator. Errors
     * do nothing in showError.
     */
    fun removeCollection(doctorId: Int) {
        addDisposable(
                ApiService.removeFavoriteChannel(doctorId, object : ApiCallback<WrapModel<Boolean>>() {

                    override fun onPrepare() {

                    }

                    override fun onSuccess(result: WrapModel<Boolean>?) {
                        ToastUtils.showToastMessage(AppGlobals.getString(R.string.eceasy_collection_desc))
                        // As in loadCollectStatus, the nullable Boolean from the response goes
                        // straight to the view.
                        getView()?.onLoadingChanged(result?.data)
                    }

                    override fun showError(error: String?) {

                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }

                })
        )
    }

    /**
     * isCollected is the state before the request. It is passed unchanged to toggleFavoriteDoctor,
     * and the view is told the inverted state only after the request succeeds.
     */
    fun toggleCollect(doctorId: Int, isCollected: Boolean) {
        addDisposable(
                ApiService.toggleFavoriteDoctor(doctorId, isCollected, object : ApiCallback<WrapModel<String>>() {

                    override fun onPrepare() {
                        getView()?.showLoading()
                    }

                    override fun onSuccess(result: WrapModel<String>?) {
                        // Example: with isCollected = false, the view receives true for doctorId,
                        // and the analytics event below is recorded. With isCollected = true, the
                        // view receives false and nothing is tracked.
                        getView()?.onDoctorCollectionChanged(!isCollected, doctorId)
                        if (!isCollected) {
                            AnalyticsTracker.trackAddToWishlist(doctorId)
                        }
                    }

                    override fun showError(error: String?) {
                        getView()?.showError(error)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }

                })
        )
    }

    /**
     * Fetches one article through fetchLatestFavoriteArticle. Only onSuccess acts, and onFinish
     * does not call showContent, so this request does not change the view's loading or content
     * state.
     */
    fun loadArticleDetail(articleId: Int) {
        addDisposable(
                ApiService.fetchLatestFavoriteArticle(articleId, object : ApiCallback<WrapModel<ArticleListItemModel>>(){
                    override fun onPrepare() {

                    }

                    override fun onSuccess(result: WrapModel<ArticleListItemModel>?) {
                        getView()?.onArticleLoaded(result?.data)
                    }

                    override fun showError(error: String?) {

                    }

                    override fun onFinish() {

                    }

                })
        )
    }

    /**
     * The method takes page, directoryId and pageSize, but the ApiService call expects page,
     * pageSize and directoryId. Callers pass the directory as the second argument here, and it is
     * passed third below.
     */
    fun loadCollectedArticles(page: Int, directoryId: Int?, pageSize: Int) {
        addDisposable(
                ApiService.fetchFavoriteArticles(page, pageSize, directoryId, object : ApiCallback<WrapModel<WrapListModel<ArticleListItemModel>>>() {

                    // This loader and the directory and doctor loaders dismiss loading in onStart
                    // instead of showing it in onPrepare.
                    override fun onStart() {
                        getView()?.dismissLoading()
                    }

                    override fun onPrepare() {

                    }

                    override fun onSuccess(result: WrapModel<WrapListModel<ArticleListItemModel>>?) {
                        // Both the list and the total are nullable and are passed through without
                        // defaults.
                        getView()?.onArticlesLoaded(result?.data?.list, result?.data?.total)
                    }

                    override fun showError(error: String?) {
                        getView()?.showError(error)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }
                })
        )
    }

    /**
     * Unlike the directory and doctor loaders, this one shows the loading state in onPrepare
     * before fetching the page of channels.
     */
    fun loadChannels(page: Int) {
        addDisposable(
                ApiService.fetchFavoriteChannels(page, object : ApiCallback<WrapModel<WrapListModel<ChannelModel>>>() {

                    override fun onPrepare() {
                        getView()?.showLoading()
                    }

                    override fun onSuccess(result: WrapModel<WrapListModel<ChannelModel>>?) {
                        getView()?.onChannelsLoaded(result?.data?.list, result?.data?.total)
                    }

                    override fun showError(error: String?) {
                        getView()?.showError(error)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }

                })
        )
    }

    /**
     * Loads one page of favorite directories. It uses the same callback pattern as
     * loadCollectedArticles but has no directory or page-size argument.
     */
    fun loadDirectories(page: Int) {
        addDisposable(
                ApiService.fetchFavoriteDirectories(page, object : ApiCallback<WrapModel<WrapListModel<DirectoryItemModel>>>() {

                    override fun onStart() {
                        getView()?.dismissLoading()
                    }

                    override fun onPrepare() {

                    }

                    override fun onSuccess(result: WrapModel<WrapListModel<DirectoryItemModel>>?) {
                        // Passes the list first and the total second, both possibly null.
                        getView()?.onDirectoryLoaded(result?.data?.list, result?.data?.total)
                    }

                    override fun showError(error: String?) {
                        getView()?.showError(error)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }
                })
        )
    }

    /**
     * Loads a page of favorite doctors through fetchMiniFavoriteDoctors.
     */
    fun loadDoctors(page: Int) {
        addDisposable(
                ApiService.fetchMiniFavoriteDoctors(page, object : ApiCallback<WrapModel<WrapListModel<DoctorItemModel>>>() {

                    override fun onStart() {
                        getView()?.dismissLoading()
                    }

                    override fun onPrepare() {

                    }

                    override fun onSuccess(result: WrapModel<WrapListModel<DoctorItemModel>>?) {
                        // The total comes first here and defaults to 0 when the response, its data
                        // or the total is null. For example, a null result gives
                        // onDoctorsLoaded(0, null).
                        getView()?.onDoctorsLoaded(result?.data?.total ?: 0, result?.data?.list)
                    }

                    override fun showError(error: String?) {
                        getView()?.showError(error)
                    }

                    override fun onFinish() {
                        getView()?.showContent()
                    }

                })
        )
    }

    /**
     * Sends directoryId and collectionName to renameFavoriteDirectory, with loading shown while
     * the request runs.
     */
    fun submitCollectionReport(directoryId: Int?, collectionName: String?) {
        addDisposable(
                ApiService.renameFavoriteDirectory(
                        directoryId,
                        collectionName,
                        object : ApiCallback<WrapModel<String>>() {

                            override fun onPrepare() {
                                getView()?.showLoading()
                            }

                            override fun onSuccess(result: WrapModel<String>?) {
                                // On success, the toast is shown before the view is asked to
                                // refresh, and the response payload is not used.
                                ToastUtils.showResourceToast(R.string.eceasy_collection_report_desc)
                                getView()?.onRefreshed()
                            }

                            override fun showError(error: String?) {
                                getView()?.showError(error)
                            }

                            override fun onFinish() {
                                getView()?.showContent()
                            }

                        })
        )
    }

}
