/*
 * Drives the doctor list tab: a banner carousel, a grid of subject icons and a paged list of
 * doctors filtered by a shared SearchConditionBean. loadData wires the views in a fixed order and
 * then asks the presenter for banners, the first doctor page and specialties; results come back
 * through showDoctors, showHomeBanners and showError. The inherited page counter is shared state:
 * filter callbacks and pull-to-refresh set it to 1, load-more increments it, and a failed
 * load-more rolls it back. An app-bar offset listener moves and fades the search bar, pauses or
 * resumes the banner loop, and reports icon exposure. onVisible and onInvisible start and stop the
 * loop as the tab is shown or left.
 */
package com.selrazo.eceasy.ui.main.doctor

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.banner.HomeBannerHolder
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.ExposeType
import com.selrazo.eceasy.config.Navigator
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.HomeBannerItemModel
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.position.SelectLocationActivity
import com.selrazo.eceasy.ui.search.SearchDoctorActivity
import com.selrazo.eceasy.widget.DoctorSelectOptionView
import com.google.android.material.appbar.AppBarLayout
import com.library.base.app.ImmersionHelper
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.NetworkUtils
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhpan.bannerview.BannerViewPager
import kotlinx.android.synthetic.main.fragment_home_doctor_list_view.*

class DoctorListFragment : BaseVmFragment<DoctorPresenter>(), DoctorView {

    // Assigned only in initDoctorList; dismissLoading reads it, so calling dismissLoading before
    // loadData would throw for an uninitialised lateinit.
    lateinit var doctorListFragAdapter: DoctorAdapter
    // Created in initBannerView; bindListeners attaches its click listener through a safe call, so
    // initBannerView must run first or icon clicks are never handled.
    var subjectAdapter: HomeBannerAdapter? = null
        private set
    var bannerPager: BannerViewPager<HomeBannerItemModel, HomeBannerHolder>? = null
        private set
    // Cached pixel height of the icon grid, measured on the first offset change after the adapter
    // has items; 0 means not measured yet, and nothing sets it back to 0.
    var subjectListOffset = 0
    // True while the first icon is inside the visible range and has been reported; cleared once
    // the grid scrolls past, so the check runs again when it comes back.
    var subjectExposed = false
    // bannerAutoPlaying and bannerPaused together make the offset listener call startLoop or
    // stopLoop only on a change of state, not on every offset callback.
    var bannerAutoPlaying = false
    var bannerPaused = false
    // Filter state sent with every doctor request; the option view's listener writes to it and
    // reads it back through the getters.
    val searchCondition = SearchConditionBean()
    // Posts the delayed no-more-data call; its callbacks are cleared when page 1 arrives and in
    // onDestroyView, so none of them runs against a stale refresh layout.
    private val noMoreDataHandler = Handler(Looper.getMainLooper())

    // Order matters: the banner pager, icon adapter and doctor adapter must exist before
    // bindListeners attaches to them and before presenter results arrive.
    override fun loadData() {
        initScrollBehavior()
        initBannerView()
        initDoctorList()
        bindListeners()
        presenter?.loadHomeBanners()
        loadDoctors()
        initLocation()
        presenter?.loadSpecialty(31)
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_doctor_list_view
    }

    // Page-enter tracking is done by hand in onVisible, and only when the hosting activity has tab
    // 1 selected.
    override fun isManualTracking(): Boolean {
        return true
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.doctor_list)
    }

    override fun onDestroyView() {
        noMoreDataHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onVisible() {
        super.onVisible()
        // Assumes the host is MainActivity; in any other activity this cast throws
        // ClassCastException.
        if ((activity as MainActivity).currentTab == 1) {
            trackPageEnter()
            bannerPager?.let {
                it.startLoop()
            }
        }
        // A visible network-error text means the last load failed, so coming back to the tab
        // triggers an automatic refresh.
        if (tv_net_error != null && tv_net_error.visibility == View.VISIBLE) {
            refreshLayout?.autoRefresh()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        bannerPager?.let {
            it.stopLoop()
        }
        // Ends any refresh still running so its header does not stay visible while the tab is
        // hidden.
        refreshLayout?.finishRefresh()
    }

    override fun dismissLoading() {
        super.dismissLoading()
        //loading消失，显示列表
        hideNoNetwork()
        // Passes whether the list is empty so the base class can choose between content and error
        // state; with no doctors the filter bar is hidden as well.
        onLoadFinished(refreshLayout, doctorListFragAdapter.items.isEmpty(), tv_net_error)
        if (doctorListFragAdapter.items.isEmpty()) {
            view_select_option?.visibility = View.GONE
        }
    }

    fun reloadDoctors() {
        loadDoctors()
    }

    fun loadDoctors() {
        presenter?.loadDoctors(page, searchCondition)
    }

    // Page size is taken as 10. Example with total 25: page 2 gives 25 > 20, so no-more-data is
    // reset; page 3 gives 25 ≤ 30 but 25 > 20, so no-more-data is set after 500 ms; page 4 gives
    // 25 ≤ 40 and 25 ≤ 30, so it is set at once. A total of 0 leaves the footer untouched.
    override fun showDoctors(total: Int, data: MutableList<out DoctorItemModel>?) {
        tv_net_error?.visibility = View.GONE
        view_empty?.visibility = View.GONE
        view_select_option?.visibility = View.VISIBLE
        if (page == 1) {
            noMoreDataHandler.removeCallbacksAndMessages(null)
            hideNoNetwork()
            // A first page replaces the list rather than appending, and it cancels any pending
            // no-more-data call left from the previous query.
            doctorListFragAdapter.clear()
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            refreshLayout.finishLoadMore()
        }
        doctorListFragAdapter.appendItems(data)
        // An empty first page shows the empty view and turns load-more off; an empty later page
        // marks the end of the list but leaves load-more on.
        if (data.isNullOrEmpty()) {
            if (page == 1) {
                view_empty?.visibility = View.VISIBLE
                refreshLayout.finishRefreshWithNoMoreData()
                refreshLayout.setEnableLoadMore(false)
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
                refreshLayout.setEnableLoadMore(true)
            }
        } else {
            refreshLayout.setEnableLoadMore(true)
            if (total > 0) {
                if (total > page * 10) {
                    refreshLayout.resetNoMoreData()
                } else if (page > 0 && total > (page - 1) * 10) {
                    noMoreDataHandler.postDelayed({
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }, 500)
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        }
    }


    override fun showError(msg: String?) {
        super.showError(msg)
        if (page == 1) {
            refreshLayout.finishRefresh()
            refreshLayout.resetNoMoreData()
        } else {
            // Undoes the increment made in onLoadMore, so the next load-more asks for the same
            // page again.
            page--
            refreshLayout.finishLoadMore()
        }
    }

    override fun showHomeBanners(
        banner: MutableList<out HomeBannerItemModel>?,
        icon: MutableList<out HomeBannerItemModel>?
    ) {
        hideNoNetwork()
        view_select_option?.visibility = View.VISIBLE
        tv_net_error?.visibility = View.GONE
        // A null or empty banner list hides the whole banner area; the icon grid below is still
        // updated.
        if (banner.isNullOrEmpty()) {
            banner_content?.visibility = View.GONE
        } else {
            banner_content?.visibility = View.VISIBLE
            // With a single banner it is reported here; with more, each banner is reported from
            // onPageSelected as it is shown.
            if (banner.size == 1) {
                sendItemExpose(banner[0], 0, AnalyticsItemType.banner)
            }
            bannerPager?.let {
                // Both listeners capture this call's banner list and index it by page position;
                // each call replaces the listeners set on the previous load.
                it.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageSelected(position: Int) {
                        sendItemExpose(
                            banner[position],
                            position,
                            AnalyticsItemType.banner
                        )
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }
                })
                it.setOnPageClickListener(object : BannerViewPager.OnPageClickListener {
                    override fun onPageClick(position: Int) {
                        sendItemClick(banner[position], position, AnalyticsItemType.banner)
                    }
                })
                val items: List<HomeBannerItemModel> = banner
                it.create(items)
                it.startLoop()
            }
        }
        // The icon grid is cleared before the new icons are appended; subjectListOffset keeps the
        // height measured earlier.
        subjectAdapter?.clear()
        if (icon.isNullOrEmpty()) {
            recycler_view_subject.visibility = View.GONE
        } else {
            recycler_view_subject.visibility = View.VISIBLE
            subjectAdapter?.appendItems(icon)
        }
    }

    // Sends a select-item event (banner or icon kind), then a generic click event, then navigates
    // using the item's jump fields; any exception is caught and printed, so one bad item cannot
    // crash the click.
    private fun sendItemClick(item: HomeBannerItemModel, position: Int, type: AnalyticsItemType) {
        //点击事件统计
        try {
            if (type == AnalyticsItemType.banner) {
                AnalyticsTracker.trackSelectItem(
                    ExposeType.DOCTOR_LIST_BANNER,
                    item.id,
                    item.title
                )
            } else if (type == AnalyticsItemType.icon) {
                AnalyticsTracker.trackSelectItem(ExposeType.DOCTOR_LIST_ICON, item.id, item.title)
            }
            AnalyticsTracker.trackClick(
                AnalyticsScreen.doctor_list,
                null,
                type,
                item.id,
                position.toString()
            )
            Navigator.Instance.navigate(
                commonActivity,
                item.jump_type,
                item.jump_content,
                item.param_name,
                item.id
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Reports each model object at most once through its isExpose flag; new objects from a refresh
    // are reported again. Banners are reported by id, icons by ad_id.
    private fun sendItemExpose(item: HomeBannerItemModel, position: Int, type: AnalyticsItemType) {
        if (!item.isExpose) {
            item.isExpose = true
            if (type == AnalyticsItemType.banner) {
                AnalyticsTracker.trackViewItemList(
                    ExposeType.DOCTOR_LIST_BANNER,
                    item.id,
                    item.title
                )
                AnalyticsTracker.trackItemReach(
                    AnalyticsScreen.doctor_list,
                    type,
                    item.id,
                    position.toString()
                )
            } else if (type == AnalyticsItemType.icon) {
                AnalyticsTracker.trackViewItemList(
                    ExposeType.DOCTOR_LIST_ICON,
                    item.ad_id,
                    item.title
                )
                AnalyticsTracker.trackItemReach(
                    AnalyticsScreen.doctor_list,
                    type,
                    item.ad_id,
                    position.toString()
                )
            }
        }
    }


    private fun bindListeners() {
        tv_location_name.setOnClickListener {
            SelectLocationActivity.start(commonActivity)
        }
        search_view.setOnClickListener {
            SearchDoctorActivity.start(search_view.getSearchViewTextView(), commonActivity)
        }
        // Checks the position against the current items because the list can be replaced between
        // layout and click.
        subjectAdapter?.itemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                subjectAdapter?.let {
                    val items = it.items
                    if (items != null && items.size > position) {
                        sendItemClick(items[position], position, AnalyticsItemType.icon)
                    }
                }
            }

            override fun onItemLongClick(itemView: View?, position: Int) {
            }
        }
        view_select_option.setupClickListeners(commonActivity)
        // Every filter callback follows the same steps: store the ids, store the name and report
        // the search only when the name is non-empty, clear the name otherwise, then reload from
        // page 1.
        view_select_option.setListener(object : DoctorSelectOptionView.OptionListener {
            override fun onSubjectSelected(subjectName: String?, subjectId: String?) {
                searchCondition.specifiedCategoryDataCode = subjectId
                // An empty name clears the stored name, but the id passed in is still stored just
                // above.
                if (TextUtils.isEmpty(subjectName)) {
                    searchCondition.selectedSubjectName = null
                } else {
                    searchCondition.selectedSubjectName = subjectName
                    reportSearchCondition()
                }
                page = 1
                loadDoctors()
            }

            override fun getSubjectId(): String? {
                return searchCondition.specifiedCategoryDataCode
            }

            override fun onRegionSelected(areaName: String?, areaIdList: ArrayList<String>?) {
                searchCondition.belongAreaDataCodeList = areaIdList
                if (TextUtils.isEmpty(areaName)) {
                    searchCondition.selectedAreaName = null
                } else {
                    searchCondition.selectedAreaName = areaName
                    reportSearchCondition()
                }
                page = 1
                loadDoctors()
            }

            override fun getRegionIds(): ArrayList<String>? {
                return searchCondition.belongAreaDataCodeList
            }

            override fun onBuildingSelected(buildingName: String?, buildingIdList: ArrayList<String>?) {
                searchCondition.buildingDataCodeList = buildingIdList
                if (TextUtils.isEmpty(buildingName)) {
                    searchCondition.selectedBuildingName = null
                } else {
                    searchCondition.selectedBuildingName = buildingName
                    reportSearchCondition()
                }
                page = 1
                loadDoctors()
            }

            override fun getBuildingIds(): ArrayList<String>? {
                return searchCondition.buildingDataCodeList
            }

            override fun onBookTypeSelected(bookTypeName: String?, bookTypeId: Int?) {
                searchCondition.tag = bookTypeId
                if (TextUtils.isEmpty(bookTypeName)) {
                    searchCondition.consultationTypeName = null
                } else {
                    searchCondition.consultationTypeName = bookTypeName
                    reportSearchCondition()
                }
                page = 1
                loadDoctors()
            }

            override fun getBookTypeIndex(): Int? {
                return searchCondition.tag
            }
        })
        // Load-more increments page before requesting; refresh goes back to page 1 and also
        // reloads banners and icons.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadDoctors()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadDoctors()
                presenter?.loadHomeBanners()
            }
        })
    }

    // Replaces the skeleton placeholder with real content, shows the search bar and allows
    // pull-to-refresh again.
    private fun hideNoNetwork() {
        placeholderSkeleton?.showContent()
        search_view.visibility = View.VISIBLE
        refreshLayout.setEnableRefresh(true)
    }

    private fun initBannerView() {
        // The pager is kept across view recreation and only built the first time.
        if (bannerPager == null) {
            bannerPager = BannerViewPager(commonActivity)
        }
        banner_content.removeAllViews()
        banner_content.addView(bannerPager)
        // The same dp_14 size serves as the indicator radius, its bottom margin and its height.
        val marginBottom = resources.getDimensionPixelOffset(R.dimen.dp_14)
        bannerPager?.let {
            it.setAutoPlay(true)
            it.setCanLoop(true)
            it.setRoundCorner(
                it.resources.getDimensionPixelOffset(R.dimen.dp_6)
            )
            it.setIndicatorRadius(marginBottom)
            it.setIndicatorColor(
                Color.parseColor("#e6ffffff"),
                Color.parseColor("#ffffff")
            )
            it.setIndicatorStyle(2)
            it.setIndicatorMargin(0, 0, 0, marginBottom)
            it.setIndicatorHeight(marginBottom)
            it.setIndicatorGravity(0)
            // Three seconds between automatic page turns, with a 500 ms scroll for each turn.
            it.setInterval(3000)
            it.setScrollDuration(500)
            it.setHolderCreator(BannerHolderCreator)
        }

        // Subject icons are laid out four per row, spaced by SubjectItemDecoration.
        val iconGridLayoutManager = GridLayoutManager(commonActivity, 4)
        recycler_view_subject.layoutManager = iconGridLayoutManager
        recycler_view_subject.addItemDecoration(SubjectItemDecoration())
        subjectAdapter = HomeBannerAdapter(commonActivity)
        recycler_view_subject.adapter = subjectAdapter
    }

    //设置滚动行为
    private fun initScrollBehavior() {
        //设置状态栏等高距离
        val statusBarHeight = ImmersionHelper.getStatusBarHeight(commonActivity)
        val titleDescParams =
            view_status_bar.layoutParams as LinearLayout.LayoutParams
        // Sizes the spacer view to the status bar height so the header starts below it.
        titleDescParams.height = statusBarHeight
        // Runs after layout so ll_head.measuredHeight holds a real value.
        ll_head.post {
            val searchParams = search_view.layoutParams as RelativeLayout.LayoutParams
            // Example: header 300 px, 12 dp as 36 px, status bar 72 px gives a top margin of 192
            // px for the search bar.
            val topMargin = ll_head.measuredHeight - ScreenUtils.dpToPx(12f) - statusBarHeight
            searchParams.topMargin = topMargin
            search_view.layoutParams = searchParams
            //banner 轮播图标的高度
            var bannerIconHeight = 0
            // bannerIconHeight stays 0 until this second post runs, so any offset above 0 before
            // then counts as scrolled past the banner.
            search_view.post {
                bannerIconHeight = topMargin + ScreenUtils.dpToPx(106f) + search_view.height
            }
            appbarlayout.addOnOffsetChangedListener(object :
                AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // AppBarLayout reports 0 or negative offsets while collapsing, so the absolute
                    // value is the distance scrolled.
                    val offset = Math.abs(verticalOffset)
                    val searchParams = search_view.layoutParams as RelativeLayout.LayoutParams
                    // With topMargin 192: offset 50 gives 142, so the bar moves up and stays
                    // transparent; offset 250 gives a negative value, so the margin is clamped to
                    // 0 and the bar becomes opaque.
                    val searchTopMargin = topMargin - offset
                    if (subjectListOffset == 0 && (subjectAdapter?.itemCount ?: 0) > 0) {
                        subjectListOffset = subjectAdapter?.getTotalHeight() ?: 0
                    }
                    // The icon area counts as visible until the offset passes the banner bottom
                    // plus the grid height plus 60 px.
                    val subjectIconHeight = bannerIconHeight + subjectListOffset + 60
                    if (searchTopMargin >= 0) {
                        // Layout params are reassigned only when the margin changes, which avoids
                        // a layout request on every offset callback.
                        if (searchParams.topMargin != searchTopMargin) {
                            searchParams.topMargin = searchTopMargin
                            search_view.layoutParams = searchParams
                        }
                        search_view.setAlphaValue(0f)
                    } else {
                        if (searchParams.topMargin != 0) {
                            searchParams.topMargin = 0
                            search_view.layoutParams = searchParams
                        }
                        search_view.setAlphaValue(1f)
                    }
                    // Scrolling past the banner bottom stops the loop once; scrolling back starts
                    // it once.
                    if (offset > bannerIconHeight) {
                        bannerAutoPlaying = false
                        if (!bannerPaused) {
                            bannerPaused = true
                            bannerPager?.let {
                                it.stopLoop()
                            }
                        }
                    } else {
                        bannerPaused = false
                        if (!bannerAutoPlaying) {
                            bannerAutoPlaying = true
                            bannerPager?.let {
                                it.startLoop()
                            }
                        }
                    }
                    // Exposure is checked only while the grid is shown, and only the first icon is
                    // reported.
                    if (recycler_view_subject.visibility == View.VISIBLE) {
                        if (offset > subjectIconHeight) {
                            subjectExposed = false
                        } else {
                            if (!subjectExposed) {
                                subjectExposed = true
                                subjectAdapter?.let { adapter ->
                                    val items = adapter.items
                                    if (items != null && items.size > 0) {
                                        sendItemExpose(
                                            items[0],
                                            0,
                                            AnalyticsItemType.icon
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            })
            // Shows the skeleton after the first layout pass, once the scroll listener is
            // attached.
            showNoNetwork()
        }
    }

    private fun initDoctorList() {
        recycler_view.layoutManager = LinearLayoutManager(commonActivity)
        doctorListFragAdapter = DoctorAdapter(
            commonActivity,
            AnalyticsScreen.doctor_list
        )
        recycler_view.adapter = doctorListFragAdapter
        recycler_view.addItemDecoration(DoctorItemDecoration())
    }

    // Covers the list with a skeleton and blocks refresh until data arrives; without a network
    // connection the content is restored at once.
    private fun showNoNetwork() {
        placeholderSkeleton = SkeletonFactory.createSkeletonFour(root_view_list)
        search_view.visibility = View.GONE
        refreshLayout.setEnableRefresh(false)
        if (!NetworkUtils.isNetworkAvailable(commonActivity)) {
            hideNoNetwork()
        }
    }

    fun initLocation() {
        // Shows the current address, or the last known one when the current one is null.
        TextViewFormatter.setFormattedText(
            tv_location_name,
            LocationInfo.currentAddress ?: LocationInfo.lastAddress
        )
        val textDrawable =
            ContextCompat.getDrawable(
                commonActivity,
                R.drawable.ic_search_arrow
            )
        // Sets the arrow's bounds by hand because setCompoundDrawables needs explicit bounds; the
        // drawable is shifted 8 px down.
        textDrawable?.setBounds(
            0, 8,
            textDrawable.minimumWidth, textDrawable.minimumHeight
        )
        tv_location_name?.setCompoundDrawables(null, null, textDrawable, null)
        // Saves the displayed address and any known coordinates as the "last" values; a null
        // current coordinate keeps the earlier value.
        LocationInfo.lastAddress = tv_location_name.text?.toString() ?: ""
        LocationInfo.lastLatitude = LocationInfo.latitude ?: LocationInfo.lastLatitude
        LocationInfo.lastLongitude = LocationInfo.longitude ?: LocationInfo.lastLongitude
    }


    fun reportSearchCondition() {
        // Reports every filter name held at the time, not just the one that changed.
        AnalyticsTracker.trackSearchEvent(
            AnalyticsScreen.doctor_list,
            AnalyticsItemType.doctor.name,
            searchCondition.doctorName,
            searchCondition.selectedAreaName,
            searchCondition.selectedBuildingName,
            searchCondition.selectedSubjectName,
            AnalyticsItemType.doctor,
            searchCondition.consultationTypeName
        )
    }

    companion object {

        fun newInstance(): DoctorListFragment = DoctorListFragment()
    }

}
