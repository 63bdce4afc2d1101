/*
 * Declares the callbacks a presenter uses to push article category data and load results into a
 * screen, on top of the loading view contract. Every parameter is nullable, so implementers must
 * handle absent data.
 */
package com.selrazo.eceasy.ui.articlecategory

import com.selrazo.eceasy.model.ArticleCategoryItemModel
import com.selrazo.eceasy.model.ArticleDetailModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.library.base.base.LoadingView

interface ArticleDescriptionView : LoadingView {

    fun showBanner(bannerList: HomeBannerModel?)

    fun showCategories(mainCategories: ArrayList<ArticleCategoryItemModel>?,
                       articleCategories : ArrayList<ArticleCategoryItemModel>?,
                       title :String?)

    fun showTotalCount(totalCount :Int?)

    fun showArticleList(list: List<ArticleListItemModel>?)

    fun showArticleDetail(articleDetailModel: ArticleDetailModel?)

    /**
     * Works together with showRefreshResult to report whether paging and refresh succeeded.
     */
    fun showLoadMoreState(isSuccess: Boolean?)

    fun showRefreshResult(isSuccess: Boolean?)

}
