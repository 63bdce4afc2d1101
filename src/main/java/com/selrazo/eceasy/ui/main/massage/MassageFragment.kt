/*
 * Runs the massage-and-service tab, which has a looping banner pager, a four-column icon grid and
 * a paged shop list, all fed by MassageViewModel through LiveData. loadData sets things up in a
 * fixed order: it builds the views and adapters, attaches the listeners and observers, puts up the
 * skeleton, and then requests the search params, the banners and the first page of shops. The
 * shared page counter and searchCondition shape each shop request. Pull-to-refresh, load-more and
 * every filter change adjust them and call loadShops, and the shop observer steps page back when a
 * load-more fails. Banner and icon taps and first exposures are reported to AnalyticsTracker, and
 * the visibility callbacks start and stop the banner loop.
 */
package com.selrazo.eceasy.ui.main.massage

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.banner.HomeBannerHolder
import com.selrazo.eceasy.base.BaseFragment
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.ExposeType
import com.selrazo.eceasy.config.Navigator
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.model.HomeBannerItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.map.MassageMapActivity
import com.selrazo.eceasy.ui.search.SearchShopActivity
import com.selrazo.eceasy.widget.HomeSearchView
import com.selrazo.eceasy.widget.ShopSelectOptionView
import com.library.base.app.EventHelper
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.model.WrapListModel
import com.library.base.utils.NetworkUtils
import com.library.base.widget.CircleImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhpan.bannerview.BannerViewPager
import org.greenrobot.eventbus.Subscribe

class MassageFragment : BaseFragment() {

    /**
     * Scoped to this fragment; bindListeners observes its bannerLiveData and shopListLiveData.
     */
    private val viewModelLazy : MassageViewModel by viewModels()

    /**
     * Created on the first initBanner call and reused after that, so a later initBanner only moves
     * the same pager back into banner_content.
     */
    var bannerPager: BannerViewPager<HomeBannerItemModel, HomeBannerHolder>? = null

    /**
     * Stays null until initBanner runs. bindListeners attaches the click listener through a safe
     * call, so it must run after initBanner or the listener is never set.
     */
    var iconAdapter: BannerAdapter? = null

    /**
     * Set in initShopList. The shop observer clears and fills it, so initShopList must run before
     * any shop result is delivered.
     */
    lateinit var shopListAdapter: ShopListAdapter

    /**
     * Holds the current filter ids and their display names. It is sent with every shop request and
     * read back by ShopSelectOptionView through the listener getters.
     */
    var searchCondition = ShopSearchConditionBean()

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.massage_and_service)
    }

    /**
     * The tracking call for this screen is made by this class in onVisible, and only when
     * MainActivity's currentTab is 2.
     */
    override fun isManualTracking(): Boolean {
        return true
    }

    companion object Factory {
        fun create(): MassageFragment {
            return MassageFragment()
        }
    }

    /**
     * Left empty; all view setup happens in loadData.
     */
    override fun initViews(bundle: Bundle?) {
    }

    /**
     * Handles taps on both banner pages and icon cells. It logs a select-item event under the
     * ExposeType that matches itemType, then a click with the position as a string, then navigates
     * using the entity's jump fields. Everything runs inside one try block, so if tracking throws,
     * navigation is skipped and the exception is only printed.
     */
    private fun handleBannerClick(
        bannerEntity: HomeBannerItemModel,
        index: Int,
        itemType: AnalyticsItemType
    ) {
        try {
            // Compares the enum constants by identity. An itemType other than banner or icon logs
            // no select-item event but still logs the click and navigates.
            if (itemType === AnalyticsItemType.banner) {
                AnalyticsTracker.trackSelectItem(
                    ExposeType.SHOP_LIST_BANNER,
                    bannerEntity.id,
                    bannerEntity.title
                )
            } else if (itemType === AnalyticsItemType.icon) {
                AnalyticsTracker.trackSelectItem(
                    ExposeType.SHOP_LIST_ICON,
                    bannerEntity.id,
                    bannerEntity.title
                )
            }
            AnalyticsTracker.trackClick(
                AnalyticsScreen.shop_list,
                itemType = itemType,
                itemId = bannerEntity.id,
                itemPosition = index.toString()
            )
            Navigator.navigate(
                getCommonActivity(),
                bannerEntity.jump_type,
                bannerEntity.jump_content,
                bannerEntity.param_name,
                bannerEntity.id
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports an entity only on its first exposure. The isExpose flag is stored on the model
     * object itself, so any later call with the same object does nothing. Banners are reported by
     * id and icons by ad_id.
     */
    private fun reportBannerExpose(bannerEntity: HomeBannerItemModel, index: Int, itemType: AnalyticsItemType) {
        if (!bannerEntity.isExpose) {
            bannerEntity.isExpose = true
            if (itemType === AnalyticsItemType.banner) {
                AnalyticsTracker.trackViewItemList(
                    ExposeType.SHOP_LIST_BANNER,
                    bannerEntity.id,
                    bannerEntity.title
                )
                AnalyticsTracker.trackItemReach(
                    AnalyticsScreen.shop_list,
                    itemType,
                    bannerEntity.id,
                    index.toString()
                )
            } else if (itemType === AnalyticsItemType.icon) {
                AnalyticsTracker.trackViewItemList(
                    ExposeType.SHOP_LIST_ICON,
                    bannerEntity.ad_id,
                    bannerEntity.title
                )
                AnalyticsTracker.trackItemReach(
                    AnalyticsScreen.shop_list,
                    itemType,
                    bannerEntity.ad_id,
                    index.toString()
                )
            }
        }
    }

    /**
     * Attaches every click, refresh, filter and LiveData listener. It reads iconAdapter and
     * shopListAdapter, so initBanner and initShopList must run first. Each call registers new
     * observer objects.
     */
    private fun bindListeners() {
        requireView().findViewById<CircleImageView>(R.id.iv_search_map).setOnClickListener {
            MassageMapActivity.start(getCommonActivity())
        }

        requireView().findViewById<HomeSearchView>(R.id.search_view).setTvSearchHint(2131755506)
        requireView().findViewById<HomeSearchView>(R.id.search_view).setOnClickListener {
            SearchShopActivity.startWithTransition(requireView().findViewById<HomeSearchView>(R.id.search_view).getSearchViewTextView(),getCommonActivity())
        }

        // Both gestures change the shared page counter. Load-more adds one and requests again with
        // the same filters. Refresh goes back to page 1 and reloads the banners as well as the
        // shops.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadShops()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                viewModelLazy.loadBannerData()
                loadShops()
            }

        })

        // The getters let the option view read the current filter ids. Each selection callback
        // stores the new id and keeps the display name only when it is non-empty
        // (TextUtils.isEmpty treats null and "" alike); otherwise the name becomes null. The
        // callback then restarts the list from page 1.
        requireView().findViewById<ShopSelectOptionView>(R.id.view_select_option).listener = (object : ShopSelectOptionView.ShopSelectListener {
            override fun getRegion(): String? {
               return searchCondition.businessId
            }

            override fun getBookTypeId(): Int? {
                return searchCondition.tag
            }

            override fun getCategory(): String? {
                return searchCondition.cateId
            }

            override fun onRegionSelected(regionName: String?, regionId: String?) {
                searchCondition.businessId = regionId
                if (TextUtils.isEmpty(regionName)){
                    searchCondition.selectedBusinessName = null
                }else{
                    searchCondition.selectedBusinessName = regionName
                }
                page = 1
                loadShops()
            }

            override fun onBookTypeSelected(bookTypeName: String?, bookTypeId: Int?) {
                searchCondition.tag = bookTypeId
                if (TextUtils.isEmpty(bookTypeName)){
                    searchCondition.consultationTypeName = null
                }else{
                    searchCondition.consultationTypeName = bookTypeName
                }
                page = 1
                loadShops()
            }

            override fun onCategorySelected(categoryName: String?, categoryId: String?) {
                searchCondition.cateId = categoryId
                if (TextUtils.isEmpty(categoryName)){
                    searchCondition.selectedCategoryName = null
                }else{
                    searchCondition.selectedCategoryName = categoryName
                }
                page = 1
                loadShops()
            }

        })

        requireView().findViewById<ShopSelectOptionView>(R.id.view_select_option).bindClickListeners(getCommonActivity())
        // Shows the category, region and consultation-type names already held in searchCondition,
        // in that argument order.
        requireView().findViewById<ShopSelectOptionView>(R.id.view_select_option).displayValues(searchCondition.selectedCategoryName,searchCondition.selectedBusinessName,searchCondition.consultationTypeName)

        iconAdapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Reads the field again and checks position against the item count, so a tap on a
                // position the adapter no longer holds does nothing instead of throwing.
                val adapter = iconAdapter ?: return
                if (adapter.items != null && adapter.items.size > position) {
                    val bannerEntity = adapter.items[position]
                    handleBannerClick(bannerEntity,position,AnalyticsItemType.icon)
                }

            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        })

        // Handles banner results. SUCCESS fills the pager and the icon grid. FINISH closes the
        // spinner for the current page. ERROR shows the network-error state through
        // onLoadFinished. Any other status is ignored.
        viewModelLazy.bannerLiveData.observe(
            this@MassageFragment,
            object : Observer<DataResult<out HomeBannerModel>> {
                override fun onChanged(dataResult: DataResult<out HomeBannerModel>) {
                    val status = dataResult.status
                    when (status) {
                        LoadStatus.SUCCESS -> {
                            showContent()
                            // A successful banner load hides any network-error text left by an
                            // earlier failure.
                            val tvNetError = requireView().findViewById<TextView>(R.id.tv_net_error)
                            tvNetError.visibility = View.GONE

                            val data = dataResult.data
                            val bannerList = data?.banners
                            if (bannerList != null && bannerList.isNotEmpty()) {
                                val bannerContent =
                                    requireView().findViewById<FrameLayout>(R.id.banner_content)
                                if (bannerContent != null) {
                                    bannerContent.visibility = View.VISIBLE
                                }

                                // A single banner is reported here right away. Lists of two or
                                // more are reported from onPageSelected as pages change.
                                if (bannerList.size == 1) {
                                    reportBannerExpose(bannerList[0], 0, AnalyticsItemType.banner)
                                }

                                // Both listeners capture this bannerList and use the pager
                                // position as an index into it, so they are replaced on each
                                // successful load and always index the current list.
                                bannerPager?.let {
                                    it.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                        override fun onPageSelected(position: Int) {
                                            val bannerEntity = bannerList[position]
                                            reportBannerExpose(
                                                bannerEntity,
                                                position,
                                                AnalyticsItemType.banner
                                            )
                                        }

                                        override fun onPageScrolled(
                                            position: Int,
                                            positionOffset: Float,
                                            positionOffsetPixels: Int
                                        ) {
                                        }

                                        override fun onPageScrollStateChanged(state: Int) {}
                                    })
                                    it.setOnPageClickListener {
                                        val bannerEntity = bannerList[it]
                                        handleBannerClick(
                                            bannerEntity,
                                            it,
                                            AnalyticsItemType.banner
                                        )
                                    }
                                    // create() gives the pager the new list, and startLoop()
                                    // starts auto-scrolling at the 3000 ms interval set in
                                    // initBanner.
                                    it.create(bannerList)
                                    it.startLoop()
                                }
                            } else {
                                val bannerContent =
                                    requireView().findViewById<FrameLayout>(R.id.banner_content)
                                if (bannerContent != null) {
                                    bannerContent.visibility = View.GONE
                                }
                            }
                            // The icon grid is cleared on every successful load, so a reload
                            // replaces the icons instead of adding to them. A missing or empty
                            // icon list leaves the grid empty and hides it.
                            iconAdapter?.clear()
                            val subjectList = data?.icons
                            if (subjectList != null && subjectList.isNotEmpty()) {
                                val recyclerViewSubject =
                                    requireView().findViewById<RecyclerView>(R.id.recycler_view_subject)
                                recyclerViewSubject.visibility = View.VISIBLE
                                iconAdapter?.appendItems(subjectList)
                            } else {
                                val recyclerViewSubject =
                                    requireView().findViewById<RecyclerView>(R.id.recycler_view_subject)
                                recyclerViewSubject.visibility = View.GONE
                            }
                        }
                        // Only closes the spinner. On page 1 the request was a refresh, so the
                        // refresh ends and the no-more-data flag is reset. On any other page,
                        // load-more ends.
                        LoadStatus.FINISH -> {
                            if (page == 1) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishRefresh()
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .resetNoMoreData()
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishLoadMore()
                            }
                        }
                        // The shop observer passes whether the shop list is empty; this one always
                        // passes true.
                        LoadStatus.ERROR -> {
                            showContent()
                            onLoadFinished(
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),
                                true,
                                requireView().findViewById<TextView>(R.id.tv_net_error)
                            )
                        }
                        else -> {}
                    }
                }
            })

        // Shop results use page to choose between replacing the list (page 1) and appending a
        // later page, and they set the footer's no-more-data state from total.
        viewModelLazy.shopListLiveData.observe(this,object : Observer<DataResult<out WrapListModel<ShopItemModel>>> {
            override fun onChanged(dataResult: DataResult<out WrapListModel<ShopItemModel>>) {
                val status = dataResult.status
                when (status) {
                    LoadStatus.SUCCESS -> {
                        requireView().findViewById<TextView>(R.id.tv_net_error)?.isVisible = false
                        requireView().findViewById<TextView>(R.id.view_empty)?.isVisible = false
                        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        // Page 1 comes from a refresh, a filter change or the first load, so old
                        // rows are removed before the new ones are appended. Later pages only
                        // append.
                        if (page == 1) {
                            showContent()
                            shopListAdapter.clear()
                            refreshLayout.finishRefresh()
                            refreshLayout.resetNoMoreData()
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                        // Rows are appended before the paging checks below, which only change the
                        // footer state.
                        shopListAdapter.appendItems(dataResult.data?.list)
                        val listData = dataResult.data
                        if (!listData?.list.isNullOrEmpty()) {
                            // Starts from no-more-data and lets the total check below lift it. If
                            // total is 0 or less, the flag stays set.
                            refreshLayout.setNoMoreData(true)
                            if (listData != null) {
                                if (listData.total > 0) {
                                    // The list is treated as pages of ten: more remain while total
                                    // exceeds page * 10. For example, with total 25, page 2 takes
                                    // this branch because 25 > 20. Page 3 fails it but passes 25 >
                                    // 20 below, so finishLoadMoreWithNoMoreData() is called after a
                                    // 500 ms delay rather than at once.
                                    if (listData.total > page * 10) {
                                        refreshLayout.resetNoMoreData()
                                    } else if (page > 0 && listData.total > (page - 1) * 10) {
                                        // The delayed task looks up the layout again through
                                        // view?, so it does nothing if the view has been destroyed
                                        // during the 500 ms.
                                        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                                            override fun run() {
                                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                                    ?.finishLoadMoreWithNoMoreData()
                                            }
                                        }, 500)
                                    } else {
                                        // Reached when total is at most (page - 1) * 10. For
                                        // example, with total 15 on page 3, both 15 > 30 and 15 >
                                        // 20 fail, so the end is marked at once.
                                        refreshLayout.finishLoadMoreWithNoMoreData()
                                    }
                                }
                            }
                        } else {
                            // An empty first page shows view_empty. An empty later page takes the
                            // same finishLoadMoreWithNoMoreData() call as reaching the end of data.
                            if (page == 1) {
                                // Shows the empty view, then calls setNoMoreData(false) after
                                // finishRefreshWithNoMoreData, so an empty first page does not
                                // leave the footer in the no-more-data state.
                                requireView().findViewById<TextView>(R.id.view_empty)?.isVisible = true
                                refreshLayout.finishRefreshWithNoMoreData()
                                refreshLayout.setNoMoreData(false)
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                                refreshLayout.setNoMoreData(true)
                            }
                        }
                    }
                    // FINISH shows the message and the empty view. On a load-more page the counter
                    // is stepped back, so the next load-more asks for the same page again. For
                    // example, if page 3 fails, page drops to 2, and the next swipe requests page
                    // 3 again.
                    LoadStatus.FINISH -> {
                        showMessage(dataResult.message)
                        val viewEmpty = requireView().findViewById<TextView>(R.id.view_empty)
                        viewEmpty.isVisible = true
                        if (page == 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            page--
                        }
                    }
                    // ERROR also steps page back, but only when it is above 1, so a failed refresh
                    // stays on page 1. onLoadFinished is told whether any shop rows are shown.
                    LoadStatus.ERROR -> {
                        hideSkeletons()
                        if (page > 1) page--
                        showContent()
                        onLoadFinished(
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),
                            shopListAdapter.items.isEmpty(),
                            requireView().findViewById<TextView>(R.id.tv_net_error)
                        )
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Replaces the skeleton with the real content: it hides the placeholder, shows the search bar
     * and enables load-more, undoing what initPage sets. Several success and error paths call it,
     * and it also runs 1000 ms after each onVisible. Each step only sets a state, so repeated
     * calls leave the same result.
     */
    private fun showContent() {
        placeholderSkeleton?.hide()
        val rlSearch = requireView().findViewById<RelativeLayout>(R.id.rl_search)
        rlSearch.visibility = View.VISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
    }

    /**
     * Builds the banner pager and the icon grid. The pager is moved into banner_content after
     * removeAllViews. It is set to autoplay and loop, change page every 3000 ms with a 500 ms
     * scroll, and make its holders through BannerViewCreator.creator.
     */
    private fun initBanner() {
        if (bannerPager == null) {
            bannerPager = BannerViewPager<HomeBannerItemModel, HomeBannerHolder>(getCommonActivity())
        }
        requireView().findViewById<FrameLayout>(R.id.banner_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.banner_content).addView(bannerPager)
        val space = resources.getDimensionPixelOffset(2131165698)
        bannerPager?.apply {
            setAutoPlay(true)
            setCanLoop(true)
            setRoundCorner(resources.getDimensionPixelOffset(2131165385))
            setIndicatorRadius(space)
            setIndicatorColor(Color.parseColor("#e6ffffff"),Color.parseColor("#ffffff"))
            setIndicatorStyle(2)
            setIndicatorMargin(0,0,0,space)
            setIndicatorHeight(space)
            setIndicatorGravity(0)
            setInterval(3000)
            setScrollDuration(500)
            setHolderCreator(BannerViewCreator.creator)
        }

        // Four icons per row. Each icon cell also gets GridSpaceDecoration's side and top spacing.
        val layoutManager = GridLayoutManager(getCommonActivity(), 4)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_subject).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view_subject).addItemDecoration(
            GridSpaceDecoration()
        )
        // A new adapter on every call. bindListeners attaches its click listener afterwards.
        iconAdapter = BannerAdapter(getCommonActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_view_subject).setAdapter(iconAdapter)
    }

    /**
     * Sets up the vertical shop list. Its ShopListAdapter is tagged with the massage_and_service
     * screen, and TopSpaceDecoration puts 12 dp above each row.
     */
    private fun initShopList() {
        val layoutManager = LinearLayoutManager(getCommonActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        shopListAdapter = ShopListAdapter(getCommonActivity(), AnalyticsScreen.massage_and_service)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setAdapter(shopListAdapter)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(TopSpaceDecoration())
    }

    override fun getLayoutId(): Int {
        return 2131493042
    }

    /**
     * Puts the screen into its loading state. It creates the skeleton over root_view_list, hides
     * the search bar and disables load-more until showContent reverses these steps. With no
     * network, the content is shown at once instead of leaving the skeleton up.
     */
    private fun initPage() {
        placeholderSkeleton = SkeletonFactory.createSkeletonSeven(requireView().findViewById<CoordinatorLayout>(R.id.root_view_list))
        val rlSearch = requireView().findViewById<RelativeLayout>(R.id.rl_search)
        rlSearch.visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        if (!NetworkUtils.isNetworkAvailable(getCommonActivity())) {
            showContent()
        }
    }

    /**
     * Tracking and banner looping resume only when MainActivity's currentTab is 2. The host must
     * be MainActivity, or the cast throws.
     */
    override fun onVisible() {
        super.onVisible()
        if ((activity as MainActivity).currentTab == 2) {
            trackPageEnter()
            bannerPager?.startLoop()
        }
        // If the network error is showing when the screen becomes visible again, autoRefresh() is called on
        // the refresh layout.
        val tvNetError = view?.findViewById<TextView>(R.id.tv_net_error)
        if (tvNetError != null) {
            if (tvNetError.visibility == View.VISIBLE) {
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh()
                }
            }
        }
        // showContent runs 1000 ms later every time the screen becomes visible, whatever the tab.
        // This hides the skeleton within a second even if no result has arrived.
        val vgRefresh = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (vgRefresh != null) {
            vgRefresh.postDelayed(object : Runnable {
                override fun run() {
                    showContent()
                }
            }, 1000)
        }
    }

    /**
     * Pairs with onVisible: stopLoop() on the pager and finishRefresh() on the refresh layout
     * while the screen is hidden.
     */
    override fun onInvisible() {
        super.onInvisible()
        bannerPager?.stopLoop()
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.finishRefresh()
    }

    /**
     * Registers for EventBus events; the matching unregister is in onDetach.
     */
    override fun initData() {
        EventHelper.register(this)
    }

    /**
     * Order matters here. initBanner and initShopList create the adapters that bindListeners uses,
     * and initPage then puts up the skeleton. The search-params, banner and first shop requests
     * start only after the observers exist.
     */
    override fun loadData() {
        initBanner()
        initShopList()
        bindListeners()
        initPage()
        viewModelLazy.loadSearchParams()
        viewModelLazy.loadBannerData()
        loadShops()
    }

    /**
     * Every shop request goes through here with the current page and the whole searchCondition, so
     * callers set page before calling it.
     */
    fun loadShops() {
        viewModelLazy.loadShopList(page, searchCondition)
    }

    override fun onDetach() {
        super.onDetach()
        EventHelper.unregister(this)
    }

    @Subscribe
    fun onEventMainThread(data: Bundle?) {

    }
}
