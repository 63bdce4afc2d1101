/*
 * Shows one tab of booking orders, filtered by a BookStatusType, in a pull-to-refresh list that
 * loads more pages as the user scrolls. The inherited type field works as the page number: refresh
 * and events set it to 1, load-more raises it, and a failed load-more lowers it again. Page
 * results come from BookOrderViewModel.orderListLiveData and go to showListData. A second
 * LiveData, fed by loadOrders, only toggles the empty and network-error views. The fragment
 * registers with EventHelper in initData and unregisters in onDetach, and refreshes from page 1 on
 * cancel, refresh or payResult events.
 */
package com.selrazo.eceasy.ui.book

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseFragment
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.model.BookItemModel
import com.library.base.app.EventHelper
import com.library.base.model.WrapListModel
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe

class BookOrderFragment : BaseFragment() {

    private val viewModel by viewModels<BookOrderViewModel>()

    /**
     * Null until loadData runs, so callers outside the fragment must handle null; the setter is
     * private.
     */
    var adapter: BookOrderFragAdapter? = null
        private set

    /**
     * Replaced in initData from the arguments; the default applies only when no arguments bundle
     * is set.
     */
    private var bookType: BookStatusType = BookStatusType.all_book

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_refresh_view2
    }

    override fun initData() {
        EventHelper.register(this)
        // The key must hold a name written by newInstance, because valueOf throws
        // IllegalArgumentException for an unknown name, including the empty string used when the
        // key is missing.
        arguments?.let {
            bookType = BookStatusType.valueOf(it.getString("bookType") ?: "")
        }
    }

    // 埋点页面记录
    override fun getAnalyticsPage() = TrackParams(
        when (bookType) {
            // This when has no else branch, so it must cover every BookStatusType constant, and
            // adding a constant will not compile until it gets a screen here.
            BookStatusType.all_book -> AnalyticsScreen.my_book_record_all
            BookStatusType.wait_confirm -> AnalyticsScreen.my_book_record_wait_confirm
            BookStatusType.wait_treatment ->AnalyticsScreen.my_book_record_wait_treatment
        }
    )


    override fun initViews(savedInstanceState: Bundle?) {}

    override fun loadData() {
        // commonActivity is passed so the adapter's context can be cast to Activity when it shows
        // the refund dialog.
        adapter = BookOrderFragAdapter(commonActivity)
        val layoutManager = LinearLayoutManager(commonActivity)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // 添加间距装饰类
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            SpacingItemDecoration(layoutManager)
        )

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Load-more asks for the next page; if that request fails, the ERROR branch lowers
            // type again so the same page is asked for next time.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                type++
                refreshOrders()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                type = 1
                refreshOrders()
            }
        })

        // The SUCCESS branch hands the page's list and total to showListData only once the adapter
        // exists; a missing total counts as 0.
        viewModel.orderListLiveData.observe(this, object : Observer<DataResult<WrapListModel<BookItemModel>?>>{
            override fun onChanged(result: DataResult<WrapListModel<BookItemModel>?>) {
                when (result.status) {
                    LoadStatus.SUCCESS -> {
                        hideLoading()
                        if (adapter != null) {
                            result.data?.total
                            showListData(
                                result.data?.list,
                                result.data?.total ?: 0,
                                adapter,
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout),
                                view?.findViewById<TextView>(R.id.view_empty),
                                view?.findViewById<TextView>(R.id.tv_net_error)
                            )
                        }
                    }

                    LoadStatus.ERROR -> {
                        hideLoading()
                        val message = result.message
                        // Server messages are shown as a toast, but messages that contain
                        // "Exception" are kept from the user.
                        if (message != null && !message.contains("Exception")) {
                            ToastUtils.showToastMessage(message)
                        }
                        // On page 1 the refresh ends and the no-more-data state is cleared; on a
                        // later page the load-more ends and type goes back one page.
                        if (type == 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            type--
                        }
                    }

                    LoadStatus.LOADING -> {
                        showLoading()
                    }

                    // Passes whether the adapter has no items, so the shared handler can choose
                    // between showing the network-error view and keeping the current list.
                    LoadStatus.NET_ERROR -> {
                        onLoadFinished(
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout),
                            adapter?.items?.isEmpty(), view?.findViewById<TextView>(R.id.tv_net_error)
                        )
                    }

                    else -> {}
                }
            }
        })
        // This observer never changes the list; it only hides the network-error view and shows the
        // empty view when the returned list is empty.
        viewModel.loopOrderListLiveData.observe(this, object : Observer<DataResult<WrapListModel<BookItemModel>?>> {
            override fun onChanged(result: DataResult<WrapListModel<BookItemModel>?>) {
                when (result.status) {
                    LoadStatus.SUCCESS -> {
                        if (adapter != null) {
                            result.data?.list?.let {
                                view?.findViewById<TextView>(R.id.tv_net_error)?.visibility = View.GONE
                                if (it.isEmpty()) {
                                    view?.findViewById<TextView>(R.id.view_empty)?.visibility = View.VISIBLE
                                } else {
                                    view?.findViewById<TextView>(R.id.view_empty)?.visibility = View.GONE
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }
        })

        // The first request uses whatever type holds at this point and is sent after both
        // observers are attached, so its result is not missed.
        refreshOrders()
    }

    override fun onDetach() {
        super.onDetach()
        // 解除event注册
        EventHelper.unregister(this)
    }

    /**
     * 刷新订单
     */
    fun refreshOrders() {
        viewModel.getBookOrderList(bookType.index,type)
    }

    /**
     * Does nothing before the fragment is initialized; otherwise it asks with page 1 and 10 *
     * type, so after three loaded pages it passes 1 and 30.
     */
    fun loadOrders() {
        if (!isInitialized) return
        viewModel.loopGetBookOrderList(bookType.index,1,10 * type,adapter)
    }

    /**
     * orderEventBus组装
     *
     * @param bundle
     */
    @Subscribe
    fun onEventMainThread(bundle: Bundle?) {
        // All three event types do the same thing: reset type to 1 and reload the first page.
        // Events with a null bundle or another key are ignored.
        bundle?.let {
            when (it.getString(EventHelper.eventTypeKey)) {
                AppUrls.cancelOrderSuccessEvent -> {
                    type = 1
                    refreshOrders()
                }
                AppUrls.refreshOrderEvent -> {
                    type = 1
                    refreshOrders()
                }
                "payResult" -> {
                    type = 1
                    refreshOrders()
                }
            }
        }
    }

    /**
     * 当界面变为不可见状态时停止下拉刷新进度
     */
    override fun onInvisible() {
        super.onInvisible()
        // Stops a pull-to-refresh animation that is still running when the tab becomes invisible.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    companion object {
        /**
         * Stores the enum's name under "bookType", which is the form initData turns back into a
         * BookStatusType with valueOf.
         */
        fun newInstance(bookType: BookStatusType): BookOrderFragment {
            val args = Bundle().apply {
                putString("bookType", bookType.name)
            }
            return BookOrderFragment().apply {
                arguments = args
            }
        }
    }
    /**
     * 自定义装饰类处理间距
     */
    class SpacingItemDecoration(
        private val layoutManager: LinearLayoutManager
    ) : RecyclerView.ItemDecoration() {
        private val spacing =
            ScreenUtils.dpToPx(12f)

        /**
         * Every item gets 12dp of space at its bottom, left and right, and only position 0 also
         * gets 12dp at its top, so neighboring items are 12dp apart instead of 24dp.
         */
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // 设置上下左右间距
            if (layoutManager.getPosition(view) == 0) { // 第一项设置顶部间距
                outRect.top = spacing
            } else {
                outRect.top = 0
            }

            outRect.bottom = spacing
            outRect.left = spacing
            outRect.right = spacing
        }
    }
}
