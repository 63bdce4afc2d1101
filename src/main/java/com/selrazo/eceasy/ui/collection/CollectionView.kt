/*
 * Callbacks through which collection results reach a screen, added on top of LoadingView's loading
 * handling. Each method covers one kind of result, and most arguments are nullable, so
 * implementers must handle null lists and counts. An implementer may act only on the callbacks it
 * needs and leave the others empty.
 */
package com.selrazo.eceasy.ui.collection

import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.ChannelModel
import com.selrazo.eceasy.model.DirectoryItemModel
import com.selrazo.eceasy.model.DoctorItemModel
import com.library.base.base.LoadingView

interface CollectionView : LoadingView {

    fun onDoctorsLoaded(page: Int, doctors: List<DoctorItemModel>?)
    fun onArticlesLoaded(articles: List<ArticleListItemModel>?, totalRows: Int?)
    fun onDoctorCollectionChanged(isCollection:Boolean, doctorId:Int)
    fun onArticleLoaded(article: ArticleListItemModel?)
    fun onArticleCountChanged(directoryNum: Int?, contentNum: Int?)
    fun onDirectoryLoaded(directories: List<DirectoryItemModel>?, totalRows: Int?)
    fun onChannelsLoaded(channels: List<ChannelModel>?, totalRows: Int?)
    fun onRefreshed()
    fun onCountLoaded(channelNum: Int?)
    fun onStatusChanged(b: Boolean?)
    fun onLoadingChanged(isLoading: Boolean?)
    fun onError(text: String?, extra: String?)
}
