/*
 * Contract for requesting one page of article search results by name from an offset.
 */
package com.selrazo.eceasy.ui.search

interface ArticleSearchPresenter {
    fun searchArticle(offset: Int, name: String, isShowLoading: Boolean = false)
}
