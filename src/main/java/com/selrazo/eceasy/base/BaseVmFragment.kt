/*
 * Ties a fragment to a presenter looked up in InstanceRegistry by the class's first generic
 * argument. It implements LoadingView so presenter callbacks drive the loading, error and content
 * states. initListeners fetches and binds the presenter and reports trackScreen, and onDestroy
 * detaches it. Subclasses hook in through initOnce (run from loadData), onResumeView,
 * onRestoreState, onStopRefresh and onNetError. The inherited type field is the page number,
 * exposed as both page and currentPage, and drives the same paging logic as the other base
 * screens.
 */
package com.selrazo.eceasy.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.library.base.base.BasePresenter
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseFragment as CommonFragment
import com.library.base.base.InstanceRegistry
import com.library.base.base.LoadingView
import com.library.base.utils.ToastUtils
import com.library.base.widget.skeleton.SkeletonScreen
import com.library.base.widget.skeleton.SkeletonView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 基础BaseFragment封装类
 */
abstract class BaseVmFragment<P> : CommonFragment(), LoadingView {

    /**
     * Null until initListeners runs, and stays null when no generic class is found or the registry
     * returns nothing.
     */
    protected var presenter: P? = null
    
    // 骨架屏相关
    var loadingSkeleton: SkeletonScreen? = null
    var placeholderSkeleton: SkeletonView? = null

    override fun initListeners() {
        super.initListeners()

        // 按泛型参数从缓存获取Presenter
        val clazz = InstanceRegistry.getSuperGenericClass(javaClass, 0)
        // A subclass whose generic argument can't be resolved gets no presenter.
        if (clazz != null) {
            presenter =
                InstanceRegistry.getInstance().getPresenter(clazz) as? P
            // Presenter 存在且尚未与view绑定时进行绑定
            val bound = presenter as? BasePresenter<*>
            // Binds only BasePresenter instances that are not already attached, so a cached
            // presenter is not bound twice.
            if (bound != null && !bound.isViewAttached) {
                InstanceRegistry.getInstance().bindView(this, bound)
            }
        }

        // 页面统计
        getAnalyticsPage()?.let {
            AnalyticsTracker.instance.trackScreen(commonActivity, this.javaClass.simpleName, it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (presenter as? BasePresenter<*>)?.let {
            // Pairs with the bind in initListeners; only BasePresenter instances are detached.
            InstanceRegistry.getInstance().detachPresenter(it)
        }
    }

    // LoadingView 接口实现
    override fun showLoading(msg: String?, isShow: Boolean) = showToast(msg, isShow)
    /**
     * Ending loading also hides both skeletons and calls onStopRefresh, so a screen's refresh
     * layout stops here; showError reaches the same hook through onNetError.
     */
    override fun dismissLoading() {
        loadingSkeleton?.hide()
        placeholderSkeleton?.hide()
        dismissLoadingIfVisible()
        onStopRefresh()
    }

    override fun showError(msg: String?) {
        ToastUtils.showToastMessage(msg)
        onNetError()
    }

    /** A request failed; by default the refresh stops as it does when an answer comes. */
    open fun onNetError() = onStopRefresh()

    /** A request ended: screens finish their refresh layout here. */
    open fun onStopRefresh() {}

    /** The views are set up once and the first page loaded, when the fragment is first visible. */
    open fun initOnce() {}

    /**
     * The library's loadData call is routed to initOnce.
     */
    override fun loadData() = initOnce()

    /** Runs on every resume of the fragment. */
    open fun onResumeView() {}

    override fun onResume() {
        super.onResume()
        onResumeView()
    }

    /** The saved state, once the view's own state is restored. */
    open fun onRestoreState(savedInstanceState: Bundle?) {}

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        onRestoreState(savedInstanceState)
    }

    /** The page index showListData reads (1 = first page), under both names screens use. */
    var page: Int
        get() = type
        set(value) { type = value }
    var currentPage: Int
        get() = type
        set(value) { type = value }

    override fun showContent() = dismissLoadingIfVisible()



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
        // Both views start hidden on every call, and nothing here shows the content view again.
        emptyView?.visibility = View.GONE
        contentView?.visibility = View.GONE
        
        // type 1 is a refresh: the loading skeleton hides, old items clear, and load-more is
        // re-enabled; other pages only end the load-more.
        if (type == 1) {
            loadingSkeleton?.hide()
            adapter?.clear()
            refreshLayout?.finishRefresh()
            refreshLayout?.resetNoMoreData()
            refreshLayout?.setEnableLoadMore(true)
        } else {
            refreshLayout?.finishLoadMore()
        }

        adapter?.appendItems(data)

        // Example: type 2 with an empty list finishes the load-more with no more data and keeps
        // the items already shown.
        if (data.isNullOrEmpty()) {
            if (type == 1) {
                emptyView?.visibility = View.VISIBLE
                refreshLayout?.finishRefreshWithNoMoreData()
                refreshLayout?.setNoMoreData(false)
            } else {
                refreshLayout?.finishLoadMoreWithNoMoreData()
                refreshLayout?.setNoMoreData(true)
            }
            return
        }

        // Set first; only the resetNoMoreData branch clears it, and a total of 0 or less leaves it
        // set.
        refreshLayout?.setNoMoreData(true)
        // 按每页 10 条判断是否还有更多数据
        if (total > 0) {
            // Ten items per page. type 3 with total 35 has more. Total 25 calls
            // finishLoadMoreWithNoMoreData() after 500 ms. Total 15 calls it at once.
            if (total > type * 10) {
                refreshLayout?.resetNoMoreData()
            } else if (type > 0 && total > ((type - 1) * 10)) {
                // The runnable holds the layout and marks no more data on the main looper after
                // 500 ms.
                Handler(Looper.getMainLooper()).postDelayed(
                    BaseVmFragmentFinishRunnable(refreshLayout),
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
        // Unlike BaseFragment, only the loading dialog is closed here; the skeletons stay until
        // dismissLoading or a first-page showListData hides them.
        dismissLoadingIfVisible()
        
        refreshLayout?.let {
            if (type == 1) {
                it.finishRefresh()
                it.finishRefreshWithNoMoreData()
                it.setNoMoreData(false)
            } else {
                it.finishLoadMore()
            }
        }
        
        // true shows the empty view; otherwise the fixed-resource toast appears only when a
        // non-null empty view is hidden.
        if (data == true) {
            emptyView?.visibility = View.VISIBLE
        } else if (emptyView?.visibility == View.GONE) {
            ToastUtils.showToastMessage(getString(2131755398))
        }
    }

    /**
     * 跟踪页面访问 子类需重写此方法以提供页面参数
     */
    open fun getAnalyticsPage(): TrackParams? = null

    /**
     * 是否手动管理页面追踪
     * @return true 则在 onVisible 中不自动调用 trackPageEnter，由子类手动调用
     */
    open fun isManualTracking(): Boolean = false

    override fun onVisible() {
        super.onVisible()
        // With manual tracking off, every visibility change reports a page enter; with it on, the
        // subclass calls trackPageEnter itself.
        if (!isManualTracking()) {
            trackPageEnter()
        }
    }

    /**
     * 页面进入时上报页面访问日志
     */
    fun trackPageEnter() {
        getAnalyticsPage()?.let {
            AnalyticsTracker.instance.trackActivityScreen(commonActivity, this.javaClass.simpleName, it)
        }
    }

}
