/*
 * Extends the library fragment with page-view analytics, toast and skeleton shortcuts, and shared
 * paging logic for a SmartRefreshLayout list. The inherited type field serves as the page number.
 * showListData and onLoadFinished both branch on whether it is 1: page 1 is a refresh that clears
 * the adapter, and any other value is a load-more. Analytics report trackScreen once from
 * initWidgets. They report trackActivityScreen on every onVisible unless a subclass turns on
 * manual tracking and calls trackPageEnter itself.
 */
package com.selrazo.eceasy.base

import android.os.Handler
import android.os.Looper
import android.view.View
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseFragment as CommonFragment
import com.library.base.utils.ToastUtils
import com.library.base.widget.skeleton.SkeletonScreen
import com.library.base.widget.skeleton.SkeletonView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 基础Fragment封装类
 */
abstract class BaseFragment : CommonFragment() {
    private var loadingSkeleton: SkeletonScreen? = null
    /**
     * Public so a screen can attach its placeholder; hideSkeletons hides it, while showListData
     * leaves it as it is.
     */
    var placeholderSkeleton: SkeletonView? = null

    /**
     * 页面跟踪参数，子类实现以供统一统计
     */
    open fun getAnalyticsPage(): TrackParams? = null

    /**
     * 是否手动管理页面追踪
     * @return true 则在 onVisible 中不自动调用 trackPageEnter,由子类自行处理
     */
    open fun isManualTracking(): Boolean = false

    override fun initWidgets() {
        super.initWidgets()
        // 页面统计
        getAnalyticsPage()?.let {
            // Reported once when the widgets are set up; the per-visibility report goes through
            // trackPageEnter instead.
            AnalyticsTracker.instance.trackScreen(commonActivity, this.javaClass.simpleName, it)
        }
    }

    override fun onVisible() {
        super.onVisible()
        // With manual tracking off, every time the fragment becomes visible a page enter is
        // reported, so one screen can report many times.
        if (!isManualTracking()) {
            trackPageEnter()
        }
    }

    /**
     * 页面进入时上报页面访问日志
     */
    fun trackPageEnter() {
        // Nothing is reported when getAnalyticsPage returns null.
        getAnalyticsPage()?.let {
            AnalyticsTracker.instance.trackActivityScreen(commonActivity, this.javaClass.simpleName, it)
        }
    }

    /** The page index showListData reads (1 = first page). */
    var page: Int
        get() = type
        set(value) { type = value }

    // 便捷方法
    fun showLoading(msg: String? = null, isShow: Boolean = true) = showToast(msg, isShow)
    fun showMessage(message: String?) = ToastUtils.showToastMessage(message)
    fun hideLoading() = dismissLoadingIfVisible()
    /**
     * Hides both skeletons and the loading dialog in one call; a null skeleton is skipped.
     */
    fun hideSkeletons() {
        loadingSkeleton?.hide()
        placeholderSkeleton?.hide()
        dismissLoadingIfVisible()
    }

    /**
     * 统一的列表数据展示
     */
    open fun <T> showListData(
        data: List<T>?,
        total: Int,
        adapter: BaseRecyclerAdapter<T>?,
        refreshLayout: SmartRefreshLayout?,
        emptyView: View? = null,
        contentView: View? = null,
        pageSize: Int = 10
    ) {
        // Both views start hidden on every call; only an empty first page shows the empty view
        // again, and nothing here shows the content view again.
        emptyView?.visibility = View.GONE
        contentView?.visibility = View.GONE
        
        // type 1 is a refresh: the old items are cleared so the first page replaces the list, and
        // the footer's no-more state is reset so loading more works again.
        if (type == 1) {
            loadingSkeleton?.hide()
            adapter?.clear()
            refreshLayout?.finishRefresh()
            refreshLayout?.resetNoMoreData()
            refreshLayout?.setEnableLoadMore(true)
        } else {
            refreshLayout?.finishLoadMore()
        }

        // Appended before the empty check, so null or empty data just adds nothing.
        adapter?.appendItems(data)

        // An empty first load shows the empty view. An empty later page calls
        // finishLoadMoreWithNoMoreData() and leaves the list as it is.
        if (data.isNullOrEmpty()) {
            if (type == 1) {
                emptyView?.visibility = View.VISIBLE
                // The refresh finishes with no more data, then setNoMoreData(false) clears that
                // flag again.
                refreshLayout?.finishRefreshWithNoMoreData()
                refreshLayout?.setNoMoreData(false)
            } else {
                refreshLayout?.finishLoadMoreWithNoMoreData()
                refreshLayout?.setNoMoreData(true)
            }
            return
        }

        // Set before the page arithmetic; only the resetNoMoreData branch below clears it, and a
        // total of 0 or less leaves it set.
        refreshLayout?.setNoMoreData(true)
        // 按每页 10 条判断是否还有更多数据
        if (total > 0) {
            // Ten items per page. type 2 with total 25 has more. Total 15 calls
            // finishLoadMoreWithNoMoreData() after 500 ms. Total 5 calls it at once.
            if (total > type * 10) {
                refreshLayout?.resetNoMoreData()
            } else if (type > 0 && total > ((type - 1) * 10)) {
                // The total falls within the current page, so this is the last page; the runnable
                // holds the layout and fires on the main looper after 500 ms.
                Handler(Looper.getMainLooper()).postDelayed(
                    BaseFragmentFinishRunnable(refreshLayout),
                    500
                )
            } else {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        }
    }
    
    /**
     * 统一数据加载完成后的UI状态处理
     */
    open fun onLoadFinished(refreshLayout: SmartRefreshLayout?, data: Boolean?, emptyView: View?) {
        // Skeletons and the loading dialog go away before the layout state changes.
        hideSkeletons()
        
        refreshLayout?.let {
            // On page 1 the refresh is finished, finished again with no more data, and the flag
            // cleared with setNoMoreData(false); other pages only end the load-more.
            if (type == 1) {
                it.finishRefresh()
                it.finishRefreshWithNoMoreData()
                it.setNoMoreData(false)
            } else {
                it.finishLoadMore()
            }
        }
        
        // true shows the empty view; otherwise a toast of a fixed string resource appears only
        // when a non-null empty view is hidden, since a null view compares as null, not GONE.
        if (data == true) {
            emptyView?.visibility = View.VISIBLE
        } else if (emptyView?.visibility == View.GONE) {
            ToastUtils.showToastMessage(getString(2131755398))
        }
    }
}
