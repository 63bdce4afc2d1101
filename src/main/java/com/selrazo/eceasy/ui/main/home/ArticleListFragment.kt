/*
 * Shows one channel's articles as a paged, pull-to-refresh grid, with a header block of banners,
 * icons and ads above the articles. The presenter reports back through showBanner,
 * showArticleList, showError and dismissLoading. showBanner prepends header rows to the shared
 * HomeAdapter and showArticleList appends article rows, and each keeps its own list of what it
 * added so a later response can remove exactly those rows. The refresh and load-more callbacks set
 * the page counter before loadData runs, and showError steps it back when a later page fails. A
 * skeleton overlay covers the list until the first content arrives and holds load-more off
 * meanwhile.
 */
package com.selrazo.eceasy.ui.main.home

import android.graphics.Rect
import android.os.Bundle
import android.view.View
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
import com.selrazo.eceasy.model.ArticleFirstLevelModel
import com.selrazo.eceasy.model.ArticleItemModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_article_list.*

class ArticleListFragment : BaseVmFragment<ArticlePresenter>(), HomeView {
    // Selects the requests in loadData: 1 loads the channel banners and first-level articles, 2
    // loads the home banners and the channel's articles through loadChannelArticles; any other
    // value loads nothing.
    private var listType = 1
    private var channelId: Int? = null
    private var name: String? = null
    // Header rows that the last showBanner call prepended, kept so the next call can take exactly
    // these out of the adapter before adding new ones.
    private var bannerItems: ArrayList<ArticleItemModel> = ArrayList<ArticleItemModel>()

    // Article rows (title and content) added since the last page-1 response; a page-1 response
    // removes all of them and leaves the header rows in place.
    private var currentItems: ArrayList<ArticleItemModel> = ArrayList<ArticleItemModel>()
    // Scratch list for the rows built from one response; cleared at the start of each
    // showArticleList.
    private var newItems: ArrayList<ArticleItemModel> = ArrayList<ArticleItemModel>()
    lateinit var adapter: HomeAdapter
    // One shared empty-page row: each response removes it before anything else, and only an empty
    // first page adds it back. Its view type is set in onFirstVisible.
    private val emptyItem: ArticleItemModel = ArticleItemModel()

    override fun initData() {
        // These keys must match the ones newInstance writes.
        arguments?.let { args ->
            listType = args.getInt("type")
            channelId = args.getInt("channelId")
            name = args.getString("name")
            args.getInt("position")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_article_list
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    // The adapter is lateinit and is used by dismissLoading, showBanner and showArticleList, so
    // setupRecyclerView has to run before super.onFirstVisible and before any request can answer.
    override fun onFirstVisible() {
        AnalyticsTracker.instance.trackScreen(
            getCommonActivity(),
            javaClass.simpleName,
            TrackParams(AnalyticsScreen.primary_channel, itemId = channelId?.toString())
        )
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advance first so loadData asks for the next page; showError steps this back if
                // that page fails.
                page++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Back to the first page, so loadData also requests the header again and
                // showArticleList replaces the old article rows.
                page = 1
                loadData()
            }
        })
        setupRecyclerView()
        emptyItem.viewType = HomeFragItemType.TYPE_EMPTY_PAGE
        showSkeletonOverlay()
        super.onFirstVisible()
    }

    // Header data is requested only for page 1, so load-more fetches articles alone. Results land
    // in showBanner and showArticleList through the presenter's callbacks.
    override fun loadData() {
        if (listType == 1) {
            if (page == 1) {
                presenter?.loadChannelBanners(channelId)
            }
            presenter?.loadArticles(
                page = page,
                channelId = channelId,
                levelValue = ArticleLevel.FIRST
            )
        } else if (listType == 2) {
            if (page == 1) {
                presenter?.loadHomeBanners()
            }
            presenter?.loadChannelArticles(page, channelId)
        }
    }

    private fun showSkeletonOverlay() {
        placeholderSkeleton = (
            SkeletonFactory.createSkeletonTwo(root_view)
        )
        // Load-more stays off while the skeleton is up, so no second page is requested before the
        // first has arrived.
        refreshLayout.setEnableLoadMore(false)
    }

    // Called from showBanner and from a page-1 showArticleList, so whichever response brings
    // content first removes the overlay.
    private fun hideSkeletonLoading() {
        placeholderSkeleton?.hide()
        refreshLayout.setEnableLoadMore(true)
    }

    private fun setupRecyclerView() {
        adapter = HomeAdapter(getCommonActivity())
        // Type 2 lists are tagged with the HOT level and all others with FIRST.
        adapter.setCategory(
            categoryId = channelId,
            categoryName = name,
            level = if (listType == 2) ArticleLevel.HOT else ArticleLevel.FIRST
        )
        // With four spans, an icon (span 1) shares its row with up to three more, so seven icons
        // make one row of four and one of three; every other row type takes all four spans.
        val layoutManager = GridLayoutManager(getCommonActivity(), 4)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // icons share a row four at a time, every other row spans the full width
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == HomeFragItemType.TYPE_ICONS.type) {
                    1
                } else {
                    4
                }
            }
        })

        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter

        recycler_view.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                private val smallSpacing = ScreenUtils.dpToPx(2F)
                private val itemSpacing = ScreenUtils.dpToPx(6F)
                private val mediumSpacing = ScreenUtils.dpToPx(10F)
                private val adsTop = ScreenUtils.dpToPx(12F)
                private val contentTop = ScreenUtils.dpToPx(14F)
                private val largeSpacing = ScreenUtils.dpToPx(16F)
                private val bannerTop = ScreenUtils.dpToPx(18F)
                private val titleTop = ScreenUtils.dpToPx(26F)
                override fun getItemOffsets(
                    outRect: Rect,
                    child: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, child, parent, state)
                    // Offsets depend on the adapter's view type at this child's position: every
                    // row gets the same side spacing, and the top or bottom spacing below varies
                    // by type.
                    val position: Int = layoutManager.getPosition(child)
                    outRect.left = itemSpacing
                    outRect.right = itemSpacing
                    val viewType: Int = adapter.getItemViewType(position)
                    if (viewType == HomeFragItemType.TYPE_HOT.type) {
                        // the hot header only gets the side spacing
                    } else if (viewType == HomeFragItemType.TYPE_ICONS.type) {
                        outRect.top = itemSpacing
                        outRect.bottom = itemSpacing
                    } else if (viewType == HomeFragItemType.TYPE_BANNER.type) {
                        outRect.top = bannerTop
                    } else if (viewType == HomeFragItemType.TYPE_ADS.type) {
                        outRect.top = adsTop
                    } else if (viewType == HomeFragItemType.TYPE_ARTICLE_TITLE.type) {
                        outRect.top = titleTop
                    } else if (viewType == HomeFragItemType.TYPE_CONTENT.type) {
                        outRect.top = contentTop
                        // Only the final row of the whole list gets bottom spacing, leaving a gap
                        // under the last article.
                        if (position == adapter.getItems().size - 1) {
                            outRect.bottom = itemSpacing
                        }
                    }
                }
            }
        )
    }

    // Called by the presenter when an article or channel-list request starts. It hands
    // onLoadFinished the refresh layout, whether the adapter currently has no items, and the error
    // view.
    override fun dismissLoading() {
        super.dismissLoading()
        onLoadFinished(
            refreshLayout,
            adapter.getItems().isEmpty(),
            tv_net_error
        )
    }

    // Rebuilds the header block. The old rows are removed from the adapter before the list is
    // cleared, because after clear() there would be nothing left to match. For two banners, three
    // icons and one ad, the new block is banner, hot header, icon 0, icon 1, icon 2, ad 0: six
    // rows, prepended so they stay above any articles already shown. A null model still removes
    // the old block.
    override fun showBanner(bannerModel: HomeBannerModel?) {
        tv_net_error?.visibility = View.GONE
        adapter.removeItems(bannerItems)
        bannerItems.clear()
        var count: Int
        if (bannerModel != null) {
            bannerModel.banners?.let {
                if (it.size > 0) {
                    hideSkeletonLoading()
                    val bannerItem = ArticleItemModel()
                    bannerItem.viewType = HomeFragItemType.TYPE_BANNER
                    bannerItem.banners = bannerModel.banners
                    bannerItems.add(bannerItem)
                }
            }
            bannerModel.icons?.let {
                if (it.size > 0) {
                    hideSkeletonLoading()
                    val headItem = ArticleItemModel()
                    headItem.viewType = HomeFragItemType.TYPE_HOT
                    headItem.icon_setting = bannerModel.icon_setting
                    bannerItems.add(headItem)
                    // Each icon records its index in the icon list, and each icon row carries the
                    // same icon settings as the hot header.
                    for ((index, iconItem) in it.withIndex()) {
                        val item = ArticleItemModel()
                        item.viewType = HomeFragItemType.TYPE_ICONS
                        iconItem.position = index
                        item.icon = iconItem
                        item.icon_setting = bannerModel.icon_setting
                        bannerItems.add(item)
                    }
                }
            }
            // Unlike banners and icons, a non-null ads list hides the skeleton even when it is
            // empty, though it then adds no rows.
            bannerModel.ads?.let {
                hideSkeletonLoading()
                count = 0
                for (adModel in it) {
                    val item = ArticleItemModel()
                    item.viewType = HomeFragItemType.TYPE_ADS
                    adModel.position = count
                    item.ad = adModel
                    bannerItems.add(item)
                    count++
                }
            }
        }
        adapter.prependItems(bannerItems)
    }

    override fun showFirstLevelTabs(firstLevelModels: List<ArticleFirstLevelModel>?) {
    }

    // A failed first page only stops the refresh. A failed later page undoes the increment from
    // onLoadMore, so if page 3 fails the counter goes back to 2 and the next load-more asks for 3
    // again.
    override fun showError(error: String?) {
        super.showError(error)
        if (page == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            page--
            refreshLayout.finishLoadMore()
        }
    }

    // Page 1 replaces the article rows and resets the footer state, while later pages append. The
    // empty row is taken out first so it never sits above real articles.
    override fun showArticleList(articleListModels: List<ArticleListItemModel>?) {
        tv_net_error?.visibility = View.GONE
        newItems.clear()
        if (page == 1) {
            hideSkeletonLoading()
            adapter.removeItems(currentItems)
            currentItems.clear()
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
            refreshLayout.setEnableLoadMore(true)
        } else {
            refreshLayout.finishLoadMore()
        }
        adapter.removeItem(emptyItem)
        // An empty first page shows the empty row and turns load-more off. An empty later page
        // marks the end so the footer stops asking for more.
        if (articleListModels == null || articleListModels.isEmpty()) {
            if (page == 1) {
                adapter.addItem(emptyItem)
                refreshLayout.finishRefreshWithNoMoreData()
                refreshLayout.setNoMoreData(false)
                refreshLayout.setEnableLoadMore(false)
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
                refreshLayout.setNoMoreData(true)
            }
        } else {
            // The section title row goes in once, at the head of page 1's rows.
            if (page == 1) {
                val titleItem = ArticleItemModel()
                titleItem.viewType = HomeFragItemType.TYPE_ARTICLE_TITLE
                newItems.add(titleItem)
            }
            for ((index, articleModel) in articleListModels.withIndex()) {
                val item = ArticleItemModel()
                item.viewType = HomeFragItemType.TYPE_CONTENT
                // Index across all pages, counting ten articles to a page: page 3, index 4 gives
                // 24.
                articleModel.position = (page - 1) * 10 + index
                item.article = articleModel
                newItems.add(item)
            }
            refreshLayout.setEnableLoadMore(true)
        }
        // Records the new rows so the next page-1 response can remove them.
        currentItems.addAll(newItems)
        adapter.appendItems(newItems)
    }

    override fun onInvisible() {
        super.onInvisible()
        // Ends any refresh still running when the fragment goes out of view.
        refreshLayout.finishRefresh()
    }

    override fun onVisible() {
        super.onVisible()
        // Reported on every visible event with the channel id as item id; the first appearance is
        // also reported through trackScreen in onFirstVisible.
        AnalyticsTracker.instance.trackActivityScreen(
            getCommonActivity(),
            javaClass.simpleName,
            TrackParams(AnalyticsScreen.primary_channel, itemId = channelId?.toString())
        )
    }

    // No page params are handed to the base class; this fragment reports its screen itself in
    // onFirstVisible and onVisible.
    override fun getAnalyticsPage(): TrackParams? = null

    companion object {
        /**
         * Stores the arguments under the keys that initData reads back.
         */
        fun newInstance(type: Int, channelId: Int, name: String?, position: Int): ArticleListFragment {
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("channelId", channelId)
            args.putString("name", name)
            args.putInt("position", position)
            val f = ArticleListFragment()
            f.arguments = args
            return f
        }
    }
}
