/*
 * Shows paged article search results for a keyword passed in the "name" extra. initData shows the
 * keyword in the search view and sets up the spaced list. It then asks the presenter for results
 * using containerId as the page number. Pull-to-refresh resets the page to 1 and load-more
 * advances it. Results arrive through showArticles and are handed to showListData. showError ends
 * the refresh or load-more and steps the page back after a failed load-more, while dismissLoading
 * lets showLoadError decide on the network-error view from whether the adapter holds any items.
 */
package com.selrazo.eceasy.ui.search

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.widget.SearchView
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_search_article_result.*

class SearchArticleResultActivity : BaseActivity<ArticleSearchPresenterImpl>(),
    ArticleListView {
    // Search term from the "name" extra; it is empty when the extra is absent.
    var keyword = ""
        private set
    private var screen = AnalyticsScreen.home
    lateinit var adapter: ArticleListAdapter
    // Holds only the current keyword, which is shown as the search view's result.
    private val searchHistory: ArrayList<String> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_search_article_result
    }

    override fun initObjects() {
        val intent = intent
        val bundle = intent.extras
        if (null != bundle) {
            keyword = bundle.getString("name")?: ""
            screen = AnalyticsScreen.valueOf(bundle.getString("fromPage") ?: "")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        searchHistory.add(keyword)
        search_view.setSearchResults(searchHistory)
        recycler_view.layoutManager = LinearLayoutManager(activity)
        // The adapter gets the result screen and the keyword for its own use.
        adapter = ArticleListAdapter(activity, AnalyticsScreen.search_article_result, keyword, null, true)
        recycler_view.adapter = adapter
        recycler_view.addItemDecoration(SpacingDecoration())
        // The first request passes true as a third argument, unlike the refresh and load-more
        // calls.
        presenter?.searchArticle(containerId, keyword, true)
    }

    /**
     * Adds vertical spacing above and below each article item.
     */
    class SpacingDecoration() : RecyclerView.ItemDecoration() {
        /**
         * 6dp converted to pixels once per decoration.
         */
        private val spacing = ScreenUtils.dpToPx(6f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Setting both top and bottom leaves 12dp (6 + 6) between neighbouring items.
            outRect.top = spacing
            outRect.bottom = spacing
        }
    }

    override fun initListeners() {
        // Typing and submitting do nothing here; tapping the search view just closes this screen.
        search_view.setSearchViewClickListener(object : SearchView.SearchViewListener {
            override fun onSearchTextChanged(content: String) {

            }

            override fun onSearchSubmitted(content: String) {

            }

            override fun onSearchClicked() {
                finish()
            }
        })
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always restarts from page 1.
                containerId = 1
                presenter?.searchArticle(containerId, keyword)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more requests the next page, so after pages 1 and 2 are shown containerId
                // becomes 3.
                containerId++
                presenter?.searchArticle(containerId, keyword)
            }
        })
    }

    override fun getAnalyticsPage(): TrackParams {
        // Tags the page view with article search type and the keyword.
        return TrackParams(
            screen = AnalyticsScreen.search_article_result,
            searchType = AnalyticsItemType.article.name,
            keyword = keyword
        )
    }

    override fun showArticles(page: Int, list: List<ArticleListItemModel>?) {
        // Hides the network-error text as soon as any result arrives.
        tv_net_error.visibility = View.GONE
        showListData(list, page, adapter, refreshLayout, tv_empty)
    }

    override fun showError(errorMsg: String?) {
        super.showError(errorMsg)
        // On page 1 the refresh ends and the no-more-data flag clears. On a later page containerId
        // steps back, so a failed page 3 returns it to 2 and the next load-more asks for 3 again.
        if (containerId == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            containerId--
            refreshLayout.finishLoadMore()
        }
    }

    override fun onResume() {
        super.onResume()
        // Ends any refresh indicator left running when the screen comes back.
        refreshLayout.finishRefresh()
    }

    override fun dismissLoading() {
        super.dismissLoading()
        // Passes whether the adapter is empty, so showLoadError can decide how to show
        // tv_net_error.
        showLoadError(refreshLayout, adapter.getItems().isEmpty(), tv_net_error)
    }

    companion object {
        fun start(
            context: Context,
            name: String,
            fromPage: AnalyticsScreen
        ) {
            // The keys "name" and "fromPage" must match those read in initObjects.
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("fromPage", fromPage.name)
            Navigator.startActivityWithAnimation(
                context,
                SearchArticleResultActivity::class.java,
                bundle = bundle
            )
        }
    }
}
