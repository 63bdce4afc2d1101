/*
 * Declares the callbacks a home article screen gets, a banner and first-level categories, on top
 * of LoadingView.
 */
package com.selrazo.eceasy.ui.main.article

import com.selrazo.eceasy.model.ArticleHomeFirstLevelModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.library.base.base.LoadingView

interface ArticleHomeView : LoadingView {
    fun showBanner(model: HomeBannerModel?)
    fun showFirstLevelCategories(list: List<ArticleHomeFirstLevelModel>?)
}
