/*
 * Runs an article search by name from a given offset and forwards each stage of the request to the
 * attached ArticleListView. The request's disposable is handed to addDisposable on the base
 * presenter. Every callback goes through getView()?, so nothing reaches a view that is no longer
 * attached. A loading indicator is shown only when the caller asks for one.
 */
package com.selrazo.eceasy.ui.search

import com.selrazo.eceasy.model.ArticleListModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BasePresenter
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

class ArticleSearchPresenterImpl : BasePresenter<ArticleListView>(), ArticleSearchPresenter {
    override fun searchArticle(offset: Int, name: String, isShowLoading: Boolean) {
        addDisposable(ApiService.searchArticles(offset, name, null, null, object : ApiCallback<WrapModel<ArticleListModel>>() {

            override fun onPrepare() {
                if(isShowLoading){
                    getView()?.showLoading()
                }
            }

            override fun onStart() {
                getView()?.dismissLoading()
            }

            override fun showError(error: String?) {
                getView()?.showError(error)
            }

            override fun onFinish() {
                getView()?.showContent()
            }

            override fun onSuccess(model: WrapModel<ArticleListModel>?) {
                // A missing model or data gives a total of 0; the list may still be null and is
                // passed on as it is.
                getView()?.showArticles(model?.data?.total ?: 0, model?.data?.list)
            }

        }))
    }


}
