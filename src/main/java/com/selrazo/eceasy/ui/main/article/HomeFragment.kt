/*
 * Builds the article home screen out of two parts. The first is a RecyclerView whose header rows
 * (banner, icons, ads) come from banner data. The second is a ViewPager of channel
 * ArticleFragments bound to a sliding tab strip. loadData wires the views, the refresh listener,
 * the channel dialog and the grid spacing, then asks HomePresenter for banners and channels;
 * pull-to-refresh repeats both requests. The presenter answers through showBanner,
 * showFirstLevelCategories, showError and dismissLoading. The selected tab's index and id are kept
 * across channel reloads, so a reload or a pending deep-link target decides which page ends up
 * showing.
 */
package com.selrazo.eceasy.ui.main.article

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.config.DeepLinkHandler
import com.selrazo.eceasy.config.HomeFragItemType
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.dialog.ArticleHomeDialog
import com.selrazo.eceasy.model.ArticleHomeFirstLevelModel
import com.selrazo.eceasy.model.ArticleItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.main.home.HomeAdapter
import com.selrazo.eceasy.ui.search.SearchActivity
import com.selrazo.eceasy.widget.HomeSearchView
import com.library.base.utils.ScreenUtils
import com.library.base.widget.tablayout.OnTabSelectListener
import com.library.base.widget.tablayout.SlidingTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 文章模块首页 Fragment
 */
class HomeFragment : BaseVmFragment<HomePresenter>(), ArticleHomeView {

    companion object {
        fun create(): HomeFragment {
            return HomeFragment()
        }
    }

    /** 顶级分类列表（对应 Tab） */
    val tabNames = ArrayList<String>()
    /**
     * Parallel to tabNames and fragments: entry i holds the channel id of tab i, read by the
     * tab-select listener to turn a position back into an id.
     */
    val tabIds = ArrayList<Int>()

    /** 各频道 Fragment 列表 */
    val fragments = ArrayList<ArticleFragment>()

    /** 当前选中的 Tab id 和 index，用于频道更新时保持状态 */
    private var selectedTabId = 0
    private var selectedTabIndex = 0

    /**
     * Header rows currently inserted in homeAdapter. They are kept so the next showBanner can
     * remove exactly these rows before prepending fresh ones.
     */
    private var articleItems = ArrayList<ArticleItemModel>()
    /**
     * Channel picker created in loadData and filled with the same list that builds the tabs, so a
     * picked position is also a valid page index.
     */
    var channelDialog: ArticleHomeDialog? = null
        private set
    var homeAdapter: HomeAdapter? = null
        private set

    /**
     * Index and id are always written together here, so they describe the same channel.
     */
    private fun setSelectedTab(index: Int, tabId: Int) {
        selectedTabIndex = index
        selectedTabId = tabId
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    private fun hideSkeleton() {
        placeholderSkeleton?.hide()
    }

    override fun loadData() {
        requireView().findViewById<HomeSearchView>(R.id.search_view).applySearchBackground()
        requireView().findViewById<HomeSearchView>(R.id.search_view).setOnClickListener {
            SearchActivity.start(
                requireView().findViewById<HomeSearchView>(R.id.search_view).getSearchViewTextView(), getCommonActivity(),
                AnalyticsScreen.home
            )
        }

        // 更多频道
        requireView().findViewById<FrameLayout>(R.id.view_more)
            ?.setOnClickListener { channelDialog?.show() }
        channelDialog = ArticleHomeDialog(getCommonActivity()).apply {
            setListener(object : ArticleHomeDialog.OnItemClickListener {
                override fun onItemClick(position: Int, itemModel: ArticleHomeFirstLevelModel) {
                    // The dialog position is used directly as the ViewPager page index.
                    requireView().findViewById<ViewPager>(R.id.viewpager)
                        ?.setCurrentItem(position)
                    setSelectedTab(position, itemModel.getId())
                }
            })
        }

        // Only pull-to-refresh is used; load-more is disabled, so the empty onLoadMore below has
        // nothing to handle.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh reloads both the header rows and the channel tabs; type is an
                // inherited field set before the requests go out.
                type = 1
                presenter?.loadBanners()
                presenter?.loadChannels()
            }

        })

        // 初始化 HomeAdapter
        homeAdapter = HomeAdapter(getCommonActivity()).apply {
            setCategory(null, null, ArticleLevel.HOME)
        }

        val headerSpanCount = 4// 总列数，图标每项占一列
        val layoutManager = GridLayoutManager(getCommonActivity(), headerSpanCount)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Icons take one of the four spans, so four icons share a row; every other view
                // type takes all four spans and fills the width.
                return if (homeAdapter?.getItemViewType(position) == HomeFragItemType.TYPE_ICONS.type) {
                    1
                } else {
                    4
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_view).let {
            it.setLayoutManager(layoutManager)
            it.setAdapter(homeAdapter)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                // Spacing values are converted from dp to pixels once, when the decoration is
                // created.
                private val spaceView = ScreenUtils.dpToPx(6f)//左右间距
                private val spaceViewBig = ScreenUtils.dpToPx(12f)
                private val spaceBanner = ScreenUtils.dpToPx(14f)
                private val spaceHotArticle = ScreenUtils.dpToPx(16f)//Banner距上间距

                private val spaceIcons = ScreenUtils.dpToPx(18f)
                private val iconsTopPdSpace = ScreenUtils.dpToPx(24f)
                private val articleTitle = ScreenUtils.dpToPx(26f)//文章列表标题

                override fun getItemOffsets(
                    outRect: Rect,
                    child: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, child, parent, state)
                    // Positions outside the adapter's items, such as -1 for a view being removed,
                    // get no offsets at all.
                    var itemPosition = layoutManager.getPosition(child)
                    if (
                        homeAdapter != null && (itemPosition < 0 || itemPosition > homeAdapter!!.items.size - 1)
                    ) return
                    // Every item that passes the check gets 6dp on both sides; hot items get
                    // nothing more.
                    outRect.left = spaceView
                    outRect.right = spaceView
                    val viewType = homeAdapter?.getItemViewType(itemPosition)
                    if (viewType == HomeFragItemType.TYPE_HOT.type)
                        return
                    if (viewType == HomeFragItemType.TYPE_BANNER.type) {
                        outRect.top = spaceHotArticle
                        return
                    }
                    if (viewType == HomeFragItemType.TYPE_ICONS.type) {
                        // Icons below position 5 get 24dp of top space, later ones 12dp. For
                        // example, with a banner at 0 and four icons per row, positions 1 to 4
                        // form the first row.
                        if (itemPosition < 5) {
                            // 第一行图标
                            outRect.top = iconsTopPdSpace
                        } else {
                            outRect.top = spaceViewBig
                        }
                        return
                    }
                    if (viewType == HomeFragItemType.TYPE_ADS.type) {
                        if (homeAdapter != null) {
                            val count = homeAdapter!!.items.size
                            // An ad looks at the item just before it. After another ad it gets
                            // 12dp, after any other type 24dp, and with no previous item 12dp. For
                            // example, if icons end at position 8 and ads sit at 9 and 10, they
                            // get 24dp and then 12dp.
                            itemPosition -= 1
                            if (itemPosition < 0 || count <= itemPosition) {
                                outRect.top = spaceViewBig
                            } else {
                                val type1 = homeAdapter!!.getItemViewType(itemPosition)
                                if (type1 == HomeFragItemType.TYPE_ADS.type) {
                                    outRect.top = spaceViewBig
                                } else {
                                    outRect.top = iconsTopPdSpace
                                }
                            }
                        }
                        return
                    }
                    if (viewType == HomeFragItemType.TYPE_ARTICLE_TITLE.type) {
                        //文章列表标题距上间距
                        outRect.top = articleTitle
                        return
                    }
                    // Article content rows get 14dp above; any view type not matched here only
                    // keeps the side spacing.
                    if (viewType == HomeFragItemType.TYPE_CONTENT.type) {
                        //文章列表详情距上间距
                        outRect.top = spaceBanner
                    }
                }
            })
        // Puts the placeholder skeleton over root_view before the requests start; the first
        // showBanner or showFirstLevelCategories callback hides it.
        applyRootInsets()
        // 加载 Banner 与一级频道（TabLayout）
        presenter?.loadBanners()
        presenter?.loadChannels()
    }

    private fun applyRootInsets() {
        placeholderSkeleton = SkeletonFactory.createSkeletonSix(requireView().findViewById<LinearLayout>(R.id.root_view))
    }

    override fun initData() {
    }

    /**
     * Serves pages straight from the host fragment's fragments and tabNames lists, so those lists
     * must be filled before an adapter is set. destroyItem is left empty, so pages swiped away are
     * not detached. Behavior 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
     */
    class HomePagerAdapter(
        val home:HomeFragment,
        manager: FragmentManager,
        fragmentManager: FragmentManager,
        behavior: Int
    ) : FragmentPagerAdapter(fragmentManager, behavior) {
        override fun getCount(): Int = home.fragments.size

        override fun getPageTitle(position: Int): CharSequence = home.tabNames[position]

        override fun getItem(position: Int): Fragment = home.fragments[position]

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // 不销毁页面
        }
    }

    // ================= ArticleHomeView 实现 =================

    /**
     * Banner 数据返回 → 重建列表中的 Banner、图标和广告项
     */
    override fun showBanner(model: HomeBannerModel?) {
        hideSkeleton()
        // 取消原有的所有 Loading 状态
        view?.findViewById<TextView?>(R.id.tv_net_error)?.visibility = View.GONE

        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

        // The old header rows are removed using the list kept from the previous call, and then
        // that same list is rebuilt. With a null model the empty list is prepended, leaving no
        // header rows.
        homeAdapter?.removeItems(articleItems)
        articleItems.clear()
        if (model == null) {
            homeAdapter?.prependItems(articleItems)
            return
        }
        // Header rows are built in a fixed order: banner first, then each icon, then each ad.
        if (model.getBanners() != null && model.getBanners()!!.size > 0) {
            // Banner：占满宽度（独立类型）
            val bannerItem = ArticleItemModel()
            bannerItem.setViewType(HomeFragItemType.TYPE_BANNER)
            bannerItem.setBanners(model.getBanners())
            articleItems.add(bannerItem)
        }
        if (model.getIcons() != null && model.getIcons()!!.size > 0) {

            // 如果有 icon 数据，转换后作为独立项添加
            var iconPosition = 0
            for (icon in model.getIcons()!!) {
                val iconItem = ArticleItemModel()
                iconItem.setViewType(HomeFragItemType.TYPE_ICONS)
                // Each icon gets its index among the icons (0, 1, 2 …), and every icon row carries
                // the same icon_setting from the model.
                icon.setPosition(iconPosition)
                iconItem.setIcon(icon)
                iconItem.setIcon_setting(model.getIcon_setting())
                articleItems.add(iconItem)
                iconPosition++
            }
        }

        if (model.getAds() != null && model.getAds()!!.size > 0) {
            val ads = model.getAds()!!
            var adPosition = 0
            for (ad in ads) {
                val adItem = ArticleItemModel()
                adItem.setViewType(HomeFragItemType.TYPE_ADS)
                // Each ad gets its index among the ads, starting at 0.
                ad.setPosition(adPosition)
                adItem.setAd(ad)
                articleItems.add(adItem)
                adPosition++
            }
        }

        // Prepending keeps the header rows ahead of any article rows already in the adapter.
        homeAdapter?.prependItems(articleItems)

    }

    /**
     * 一级频道数据返回 → 构建 ArticleFragment 列表，初始化 ViewPager + TabLayout
     */
    override fun showFirstLevelCategories(l: List<ArticleHomeFirstLevelModel>?) {
        hideSkeleton()
        // 取消原有的所有 Loading 状态
        view?.findViewById<TextView?>(R.id.tv_net_error)?.visibility = android.view.View.GONE
        view?.findViewById<FrameLayout?>(R.id.fl_tab)?.visibility = android.view.View.VISIBLE

        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

        // A null or empty list hides the tab area and returns early, leaving the previous tabs,
        // pages and dialog items as they were.
        if (l.isNullOrEmpty()) {
            view?.findViewById<FrameLayout?>(R.id.fl_tab)?.visibility = android.view.View.GONE
            return
        }

        // 更新频道列表
        channelDialog?.setItems(l)

        // 构建 Tab 名称列表 + 频道 Fragment
        fragments.clear()
        tabNames.clear()
        tabIds.clear()
        var index = 0
        for (item in l) {
            tabNames.add(item.getName())

            val fragment = ArticleFragment.newInstance(
                item.getChannel_level(),
                item.getId(),
                item.getName(),
                index,
            )
            fragments.add(fragment)

            tabIds.add(item.getId())
            // 若有待处理的跳转目标，定位到对应 Tab，应用后即清除
            val handler = DeepLinkHandler
            // A pendingTargetId of -1 means no target. A match selects that tab and resets the
            // value, so later reloads do not jump to it again.
            if (handler.pendingTargetId > -1 && item.getId() == handler.pendingTargetId) {
                setSelectedTab(index, item.getId())
                handler.pendingTargetId = -1
            }
            index ++
        }

        // 设置 ViewPager
        val fm = childFragmentManager
        // Old child fragments are removed synchronously before the new adapter is set.
        // FragmentPagerAdapter looks up existing fragments by tag and would otherwise keep showing
        // the previous pages instead of the new ArticleFragment instances.
        val transaction = fm.beginTransaction()
        for (f in fm.fragments) transaction.remove(f)
        transaction.commitNowAllowingStateLoss()
        requireView().findViewById<ViewPager>(R.id.viewpager)
            .adapter = HomePagerAdapter(this,fm, fm, 1)

        // 绑定 TabLayout
        requireView().findViewById<SlidingTabLayout>(R.id.tablayout)?.apply {
            // Tapping or swiping to a tab records its position and channel id as the selection.
            setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    val tabId = tabIds[position]
                    setSelectedTab(position, tabId)
                }
                override fun onTabReselect(position: Int) {

                }
            })
        }
        requireView().findViewById<SlidingTabLayout>(R.id.tablayout)
            ?.setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))

        // 判断待选中的Id是否还存在在当前List中
        if (l.any { it.getId() == selectedTabId }) {
            // 重新获取关注的id所在的位置
            val item = l.firstOrNull { it.getId() == selectedTabId }
            val idx = l.indexOf(item)
            if (item != null) {
                setSelectedTab(idx, item.getId())
            }
        } else {
            // 回到第一个 Tab
            setSelectedTab(0, 0)
        }
        val itemCount = l.size
        // The selected index is applied to both the pager and the tab strip only when it lies
        // inside the new list.
        if (selectedTabIndex>=0 && itemCount> selectedTabIndex) {
            requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(selectedTabIndex)
            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).setCurrentTab(selectedTabIndex)
            requireView().findViewById<SlidingTabLayout>(R.id.tablayout).refreshTabs()
        }

        var scrollView: HorizontalScrollView? =
            requireView().findViewById<SlidingTabLayout?>(R.id.tablayout)
        // This check runs after 200 ms so the tab strip has been laid out. The more-channels
        // button shows only when the tabs are wider than the visible strip, and the view check
        // skips the work if the fragment's view is already gone.
        scrollView?.postDelayed(object : Runnable {
            override fun run() {
                if (view == null) return
                val tabLayoutWidth =
                    requireView().findViewById<SlidingTabLayout?>(R.id.tablayout)?.containerWidth
                val scrollViewWidth = requireView().findViewById<HorizontalScrollView?>(R.id.tablayout)?.measuredWidth
                if ((tabLayoutWidth ?: 0) > (scrollViewWidth ?: 0)) {
                    // 如果 TabLayout 实际宽度超过了 HorizontalScrollView 的显示宽度，则显示按钮
                    requireView().findViewById<FrameLayout?>(R.id.view_more)?.visibility = android.view.View.VISIBLE
                } else {
                    // 否则隐藏按钮
                    requireView().findViewById<FrameLayout?>(R.id.view_more)?.visibility = android.view.View.GONE
                }
            }
        }, 200)
    }

    override fun showError(message: String?) {
        super.showError(message)
        // Ends a running pull-to-refresh once the base class has handled the error.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    override fun dismissLoading() {
        super.dismissLoading()

        // Passes the refresh layout, whether the adapter has no items (null when there is no
        // adapter) and the network error view to the inherited onLoadFinished.
        onLoadFinished(
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout),
            homeAdapter?.items?.isEmpty(),
            view?.findViewById<TextView?>(R.id.tv_net_error)
        )
    }

    // ================= 生命周期 =================
    override fun initViews(saveInstanceState: Bundle?) {
        // 暂无需要恢复的数据
    }

    override fun onResume() {
        super.onResume()
        // The banner loop is stopped here and restarted from onVisible only when the home bottom
        // tab is active.
        homeAdapter?.stopBannerLoop()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

        val netErrorView = view?.findViewById<TextView>(R.id.tv_net_error)
        // If the network error view is still showing, an automatic refresh starts, which runs
        // onRefresh and reloads banners and channels.
        if (netErrorView != null && netErrorView.visibility == View.VISIBLE) {
            val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            if (refreshLayout != null) {
                refreshLayout.autoRefresh()
            }
        }
    }
    override fun getAnalyticsPage(): TrackParams = TrackParams(AnalyticsScreen.home)
    override fun isManualTracking(): Boolean = true

    override fun onVisible() {
        super.onVisible()
        // 底部tab处于首页时才进行统计并开始轮播
        val active = (activity as MainActivity).currentTab == 0
        if (active) {
            trackPageEnter()
            homeAdapter?.startBannerLoop()
        }
    }
}
