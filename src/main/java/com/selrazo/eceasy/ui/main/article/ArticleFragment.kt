/*
 * Shows a paged feed of articles for one channel, given by the arguments that newInstance stores
 * and initData reads back. loadData wires the refresh layout and the grid, shows a skeleton, then
 * asks the presenter for page `type`. The presenter answers through showArticleList, showError and
 * dismissLoading, which all use `adapter`, so loadData must run first. `articles` mirrors the
 * content rows now in the adapter so a first-page result can replace them. `emptyItem` is one
 * shared placeholder row shown only when the first page is empty.
 */
package com.selrazo.eceasy.ui.main.article

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.config.HomeFragItemType
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.config.parse
import com.selrazo.eceasy.model.ArticleFirstLevelModel
import com.selrazo.eceasy.model.ArticleItemModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.ui.main.home.ArticlePresenter
import com.selrazo.eceasy.ui.main.home.HomeAdapter
import com.selrazo.eceasy.ui.main.home.HomeView
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class ArticleFragment : BaseVmFragment<ArticlePresenter>(), HomeView {

    /**
     * Channel arguments stay null until initData runs and are passed unchanged to the adapter and
     * presenter.
     */
    private var channelLevel: Int? = null
    private var channelId: Int? = null
    private var channelName: String? = null

    /**
     * Assigned in setupRecyclerView; any presenter callback that arrives before loadData would hit
     * an uninitialised property.
     */
    lateinit var adapter: HomeAdapter

    /**
     * Holds only the rows built from the latest response and is cleared at the start of every
     * showArticleList.
     */
    private var newArticles = arrayListOf<ArticleItemModel>()
    /**
     * Every content row added so far, kept so a first-page response can remove exactly these rows
     * from the adapter.
     */
    private var articles = arrayListOf<ArticleItemModel>()
    /**
     * The same instance is added and removed each time, so removeItem can find it by identity or
     * equality.
     */
    private val emptyItem = ArticleItemModel()

    override fun getLayoutId() = R.layout.frag_list_category

    override fun getAnalyticsPage(): TrackParams? = null

    /**
     * Keys must match those written in newInstance; Bundle.getInt yields 0 for a missing key.
     */
    override fun initData() {
        arguments?.let {
            channelLevel = it.getInt("channel_level")
            channelId = it.getInt("channelId")
            channelName = it.getString("name")
            val position = it.getInt("position")
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {

    }

    /**
     * Order matters: the adapter must exist and the skeleton must be shown before the first
     * request goes out.
     */
    override fun loadData() {
        AnalyticsTracker.instance.trackScreen(
            commonActivity, this.javaClass.simpleName, TrackParams(
                screen = AnalyticsScreen.primary_channel,
                itemId = channelId?.toString()
            )
        )
        //刷新处理
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            // Pull-to-refresh is off; only load-more can trigger further requests.
            setEnableRefresh(false)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {}

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page counter advances before the request, and showError moves it back if
                    // that page fails.
                    type++
                    loadArticles()
                }
            })
        }

        setupRecyclerView()

        //空白占位item
        emptyItem.viewType = HomeFragItemType.TYPE_EMPTY_PAGE
        // The skeleton covers the list and load-more stays disabled until the first page arrives.
        setupEmptyState()

        loadArticles()
    }

    private fun setupRecyclerView() {
        adapter = HomeAdapter(commonActivity).apply {
            setCategory(
                channelId,
                channelName,
                ArticleLevel.IGNORE.parse(channelLevel)
            )
        }

        // The grid has four spans: icon rows take one span, so four sit side by side, and every
        // other type fills the row.
        val gridLayoutManager = GridLayoutManager(commonActivity, 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    HomeFragItemType.TYPE_ICONS.type -> 1
                    else -> 4
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            // Pixel sizes are computed once, when the decoration is created, not on each layout
            // pass.
            private val divider10 = ScreenUtils.dpToPx(2f)
            private val divider16 = ScreenUtils.dpToPx(6f)
            private val divider24 = ScreenUtils.dpToPx(10f)
            private val divider32 = ScreenUtils.dpToPx(12f)
            private val divider36 = ScreenUtils.dpToPx(14f)
            private val divider40 = ScreenUtils.dpToPx(16f)
            private val divider44 = ScreenUtils.dpToPx(18f)
            private val divider52 = ScreenUtils.dpToPx(26f)
            private val divider80 = ScreenUtils.dpToPx(60f)

            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // The base call zeroes outRect, so any side not set below stays 0.
                super.getItemOffsets(outRect, view, parent, state)
                val position = gridLayoutManager.getPosition(view)
                // Every row gets the same left and right inset, whatever its type.
                outRect.right = divider16
                outRect.left = divider16
                when (adapter.getItemViewType(position)) {
                    HomeFragItemType.TYPE_HOT.type -> {
                    }

                    HomeFragItemType.TYPE_ICONS.type -> {
                        outRect.bottom = divider16
                        outRect.top = divider16
                    }

                    HomeFragItemType.TYPE_BANNER.type -> {
                        outRect.top = divider44
                    }

                    HomeFragItemType.TYPE_ADS.type -> {
                        outRect.top = divider32
                    }

                    HomeFragItemType.TYPE_ARTICLE_TITLE.type -> {
                        outRect.top = divider52
                    }

                    HomeFragItemType.TYPE_CONTENT.type -> {
                        outRect.top = divider36
                        // Only the last row of the adapter gets the large bottom gap, so the end
                        // of the feed is not flush with the screen edge.
                        if (position == adapter.items.size - 1) {
                            outRect.bottom = divider80
                        }
                    }
                }
            }
        })
    }

    /**
     * The skeleton is kept in placeholderSkeleton so hideLoading can remove it later.
     */
    private fun setupEmptyState() {
        placeholderSkeleton = SkeletonFactory.createSkeletonFive(
            requireView().findViewById<FrameLayout>(R.id.root_view_frag_item)
        )

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    private fun hideLoading() {
        // Runs only when the first page succeeds, and it is the point where load-more is switched
        // on.
        placeholderSkeleton?.hide()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
    }

    /**
     * 加载首页信息流
     */
    fun loadArticles() {
        // Sends the current page number; if presenter is null, no request is made and no callback
        // follows.
        presenter?.loadArticles(
            type,
            channelId,
            ArticleLevel.IGNORE.parse(channelLevel)
        )
    }

    /**
     * A failed first page just stops the refresh state. A failed later page moves `type` back, so
     * with type 3 failing, the next load-more asks for page 3 again.
     */
    override fun showError(msg: String?) {
        super.showError(msg)
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (type == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            type--
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * Passes whether the list has no rows, together with the error text view, so onLoadFinished
     * can choose what to show.
     */
    override fun dismissLoading() {
        super.dismissLoading()

        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        onLoadFinished(
            refreshLayout, adapter.items.isEmpty(), requireView().findViewById<TextView>(R.id.tv_net_error)
        )
    }

    /**
     * Page 1 replaces the earlier content rows, while any later page appends. A null or empty list
     * ends paging.
     */
    override fun showArticleList(newList: List<ArticleListItemModel>?) {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        requireView().findViewById<TextView>(R.id.tv_net_error)?.visibility = View.GONE

        newArticles.clear()

        //文章列表
        if (type == 1) {
            hideLoading()
            adapter.removeItems(articles)
            articles.clear()
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
            refreshLayout.setEnableLoadMore(true)
        } else {
            refreshLayout.finishLoadMore()
        }
        // The placeholder is removed first so it never stays next to real content; it is added
        // back below only for an empty first page.
        adapter.removeItem(emptyItem)
        var position = 0
        newList.let {
            if (!it.isNullOrEmpty()) {
                for (item in it) {
                    val itemModel = ArticleItemModel()
                    itemModel.viewType = HomeFragItemType.TYPE_CONTENT
                    // Numbering assumes ten items per page: on page 3 the third item gets 2 + 10 ×
                    // 2 = 22.
                    item.position = position + 10 * (type - 1)
                    itemModel.article = item
                    newArticles.add(itemModel)
                    position++
                }
                refreshLayout.setEnableLoadMore(true)
            } else {
                // An empty first page shows the placeholder and turns load-more off entirely,
                // rather than showing a "no more" footer.
                if (type == 1) {
                    adapter.addItem(emptyItem)
                    refreshLayout.finishRefreshWithNoMoreData()
                    refreshLayout.setNoMoreData(false)
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    // An empty later page leaves the rows in place and marks the footer as having
                    // no more data.
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    refreshLayout.setNoMoreData(true)
                }
            }
        }
        // Both lists receive the same row objects, so the next first-page reload can remove them
        // all from the adapter.
        articles.addAll(newArticles)
        adapter.addAllItems(newArticles)
    }

    /**
     * This screen shows neither first-level tabs nor a banner, so both HomeView callbacks do
     * nothing.
     */
    override fun showFirstLevelTabs(list: List<ArticleFirstLevelModel>?) {

    }

    override fun showBanner(model: HomeBannerModel?) {

    }

    override fun onInvisible() {
        super.onInvisible()
        // Stops any refresh indicator when the fragment is hidden.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onVisible() {
        super.onVisible()
        // Logged on every return to visibility, while loadData logs trackScreen once, with the
        // same screen and channel id.
        AnalyticsTracker.instance.trackActivityScreen(
            commonActivity, this.javaClass.simpleName, TrackParams(
                screen = AnalyticsScreen.primary_channel,
                itemId = channelId?.toString()
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Stores the values under the same keys that initData reads; position is stored too but
         * nothing in this class uses it.
         */
        fun newInstance(channelLevel: Int, channel: Int, name: String?, position: Int)
                = ArticleFragment().apply {
            val bundle = Bundle()
            bundle.putInt("channel_level", channelLevel)
            bundle.putInt("channelId", channel)
            bundle.putString("name", name)
            bundle.putInt("position", position)
            arguments = bundle
        }
    }

}
