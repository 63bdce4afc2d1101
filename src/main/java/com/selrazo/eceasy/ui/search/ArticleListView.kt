/*
 * Display contract that receives the total article count and one page of articles, which may be
 * null.
 */
package com.selrazo.eceasy.ui.search

import com.selrazo.eceasy.model.ArticleListItemModel
import com.library.base.base.LoadingView

interface ArticleListView: LoadingView {
    fun showArticles(count: Int, articles: List<ArticleListItemModel>?)
}
