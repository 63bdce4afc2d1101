/*
 * Callbacks that deliver first-level channel tabs, a banner and an article list, each possibly
 * null, on top of the LoadingView contract.
 */
package com.selrazo.eceasy.ui.main.home

import com.selrazo.eceasy.model.ArticleFirstLevelModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.library.base.base.LoadingView

interface HomeView : LoadingView {
    fun showFirstLevelTabs(list: List<ArticleFirstLevelModel>?)
    fun showBanner(homeBannerEntity: HomeBannerModel?)

    fun showArticleList(datas: List<ArticleListItemModel>?)
}
