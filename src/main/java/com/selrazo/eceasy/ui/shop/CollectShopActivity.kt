/*
 * Shows the signed-in user's favourite shops as a paged list with pull-to-refresh and load-more.
 * initData builds the adapter and asks CollectShopViewModel for a page. initListeners observes the
 * view model's two LiveData streams and connects refresh and load-more to fetchCollectShops. The
 * inherited page counter is the shared state: refresh, refreshData and the collection-change event
 * reset it to 1, load-more increments it, and the SHOW_EMPTY branch reads it to tell an empty
 * first page from an exhausted later one. Removing a favourite goes through a confirm dialog and
 * reloads page 1 on success.
 */
package com.selrazo.eceasy.ui.shop

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.selrazo.eceasy.ui.main.massage.ShopListAdapter
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.akte_shop_collect_page.*

class CollectShopActivity : BaseVmActivity() {

    // The viewModels delegate scopes one instance to this activity, and both observers read from
    // it.
    private val viewModel by viewModels<CollectShopViewModel>()

    // Any use before initData assigns it throws UninitializedPropertyAccessException.
    lateinit var adapter: ShopListAdapter

    override fun getLayoutId(): Int = 2131492909

    override fun isFinishOnBroadcast(): Boolean = true

    override fun initObjects() {}

    override fun initData(savedInstanceState: Bundle?) {
        toolbarTitle.setViewLineVisible(true)

        recycler_view.layoutManager = LinearLayoutManager(activity)
        // Passes the same analytics screen that getAnalyticsPage reports.
        adapter = ShopListAdapter(activity, AnalyticsScreen.my_collect_shop)
        recycler_view.adapter = adapter

        adapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View?, pos: Int) {
                val shops = adapter.itemList
                // The size check drops clicks whose position is outside the current list, for
                // example pos 5 after a reload has shrunk it to 3 items.
                if (shops.size > pos) {
                    // The list and position are captured now. The confirm handler reads
                    // shops[pos].bizId only when the user confirms, and the outcome comes back
                    // through favoriteResult.
                    DialogFactory.createConfirmDialog(
                        activity, getString(2131755176),
                        View.OnClickListener { viewModel.cancelFavorite(shops[pos].bizId) })
                        .show()
                }
            }

            override fun onItemClick(view: View?, pos: Int) {
                val item = adapter.itemList
                // Same bounds guard as the long click before opening the detail page with the
                // shop's id and name.
                if (item.size > pos) {
                    ShopDetailActivity.open(activity, item[pos].bizId, item[pos].merchantName)
                }
            }
        })
        recycler_view.addItemDecoration(TopSpaceDecoration())
        // The first request uses whatever value page currently holds; nothing resets it here.
        viewModel.fetchCollectShops(page)
    }

    override fun initListeners() {
        viewModel.collectShopList.observe(this, Observer { result ->
            when (result.status) {
                // The adapter's emptiness is passed along with tv_net_error, and onLoadFinished
                // decides what is shown.
                LoadStatus.NO_NET ->
                    onLoadFinished(
                        refreshLayout,
                        adapter.items.isEmpty(),
                        tv_net_error
                    )
                LoadStatus.SHOW_EMPTY -> {
                    // Only an empty first page means there are no favourites at all, so the list
                    // is hidden and the empty view is shown. No-more-data is reset so that later
                    // load-more can run again. On page 2 or later only the load-more spinner is
                    // stopped, and page keeps its incremented value.
                    if (page == 1) {
                        refreshLayout.finishRefresh()
                        refreshLayout.resetNoMoreData()
                        recycler_view.visibility = View.GONE
                        view_empty.visibility = View.VISIBLE
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }
                LoadStatus.SHOW_RESULT -> {
                    tv_net_error.visibility = View.GONE
                    view_empty.visibility = View.GONE
                    recycler_view.visibility = View.VISIBLE
                    // The views are switched back on before the rows are handed to showListData
                    // together with the adapter, refresh layout and empty view.
                    showListData(
                        result.data,
                        0,
                        adapter,
                        refreshLayout,
                        view_empty
                    )
                }
                else -> {}
            }
        })
        viewModel.favoriteResult.observe(this, Observer { result ->
            when(result.status) {
                // Only success is handled; failure, no-net and loading results fall into the empty
                // else branch, so a failed removal shows nothing.
                LoadStatus.SHOW_RESULT -> {
                    ToastUtils.showResourceToast(2131755530)
                    // Reloads from page 1 so the removed shop drops out of the list.
                    refreshData()
                }
                else -> {}
            }
        })
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) { //加载更多
                // Incremented before the request, so the fetch asks for the next page; for
                // example, 1 becomes 2.
                page++
                viewModel.fetchCollectShops(page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {  //刷新
                this@CollectShopActivity.page = 1
                viewModel.fetchCollectShops(page)
            }
        })
    }

    override fun onEventReceived(event: String?, args: Bundle?) {
        super.onEventReceived(event, args)
        if (event == AppUrls.Instance.loginSuccessEvent) {
            // autoRefresh plays the refresh animation and calls onRefresh, which resets page to 1
            // and fetches.
            refreshLayout.autoRefresh()
        } else if (event == AppUrls.Instance.collectionShopChangeEvent) {
            // Reloads page 1 directly, without the pull animation.
            refreshData()
        }
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.my_collect_shop)
    }

    // The same reset-and-fetch as onRefresh, but callable from the observers and the event
    // handler.
    fun refreshData() {
        this@CollectShopActivity.page = 1
        viewModel.fetchCollectShops(page)
    }

    companion object Launcher {
        /**
         * Returns the companion object itself.
         */
        val launcher: Launcher get() = this

        fun start(context: Context) {
            // The activity opens only when requireLogin returns true. Otherwise nothing starts
            // here, and COLLECTION_SHOP_PAGE is passed to the login flow as goPage.
            if (LoginHelper.requireLogin(
                    context,
                    goPage = LoginActionGoPage.COLLECTION_SHOP_PAGE
                )
            ) {
                Navigator.startActivityWithAnimation(context, CollectShopActivity::class.java)
            }
        }
    }

    class TopSpaceDecoration : RecyclerView.ItemDecoration() {
        /**
         * Converted once per decoration instance. Every item, including the first, gets this 12 dp
         * gap above it.
         */
        private val topSpace = ScreenUtils.dpToPx(12f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = topSpace
        }
    }
}
