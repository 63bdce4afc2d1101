/*
 * Shows messages page by page. The activity keeps the current page number and asks MyMsgViewModel
 * to load it, then reacts to the LiveData result. On success the list goes to the adapter. With no
 * network or on failure, the spinner stops and the page number is rolled back. Pull-to-refresh
 * resets to page 1, load-more moves on one page, a login-success event starts a refresh, and
 * tapping a row routes to the target described by that item.
 */
package com.selrazo.eceasy.ui.message

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.config.PageRouter
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.widget.ToolBarTitle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class MyMessageActivity : BaseVmActivity() {
    private val viewModel: MyMsgViewModel by viewModels()

    companion object Launcher {
        val launcher: Launcher get() = this

        // The screen opens only when LoginHelper.requireLogin returns true, and MSG_PAGE is passed
        // to it as the goPage target.
        fun start(context: Context) {
            if (LoginHelper.requireLogin(context, goPage = LoginActionGoPage.MSG_PAGE)) {
                Navigator.startActivityWithAnimation(context, MyMessageActivity::class.java)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_msg_layout;
    }

    lateinit var adapter: MessageAdapter

    override fun initObjects() {

    }

    override fun initData(bundle: Bundle?) {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewLineVisible(true)
        with(findViewById<RecyclerView>(R.id.recycler_view)) {
            layoutManager = LinearLayoutManager(activity)
            // This is qualified with the activity because, inside with, the bare name adapter
            // resolves to the RecyclerView's own property, which the next line sets.
            this@MyMessageActivity.adapter = MessageAdapter(activity)
            adapter = this@MyMessageActivity.adapter

            this@MyMessageActivity.adapter.itemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    this@MyMessageActivity.onItemClick(position)
                }

                override fun onItemLongClick(view: View?, position: Int) {

                }

            }
        }
        with(findViewById<RecyclerView>(R.id.recycler_view)) {
            addItemDecoration(SpaceDecoration())
        }

        viewModel.loadMessages(page)
    }

    fun onItemClick(position: Int) {
        val list = adapter.itemList
        // A position at or past the end of the current list is ignored, so a tap reported for
        // index 5 while only 5 items are held does nothing.
        if (list.size > position) {
            val item = list.get(position)
            PageRouter.routePage(
                activity,
                item.type,
                item.param,
                item.param_name,
                isFinishSelf = false
            );
        }
    }

    override fun initListeners() {
        with(viewModel) {
            messages.observe(this@MyMessageActivity) {
                when (it.status) {
                    LoadStatus.NoNet -> {
                        // A load-more had already advanced page before it failed, so it is stepped
                        // back. Page 3 with no network becomes 2, and the next load-more asks for
                        // 3 again, while page 1 is left as it is.
                        if (page > 1) page--
                        onLoadFinished(
                            findViewById(R.id.refreshLayout),
                            adapter.items.isEmpty(),
                            findViewById(R.id.tv_net_error)
                        )
                    }
                    LoadStatus.Fail -> {
                        //刷新出错
                        if (page == 1) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            page--

                        }
                    }
                    LoadStatus.Success -> {
                        val tvNetError = findViewById<TextView>(R.id.tv_net_error)
                        tvNetError.setVisibility(View.GONE)
                        showListData(
                            it.data,
                            0,
                            adapter,
                            findViewById(R.id.refreshLayout),
                            findViewById(R.id.view_empty)
                        )
                    }
                    else -> Unit
                }
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) { //跳转到下一页
                // page is incremented before the request, so it always names the page being
                // fetched, and the failure branches above undo the increment.
                ++page
                viewModel.loadMessages(page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) { //刷新列表.
                page = 1
                viewModel.loadMessages(page)
            }
        })
    }

    class SpaceDecoration : RecyclerView.ItemDecoration() {

        /**
         * This is converted from dp once per decoration. Every item, the first one included, gets
         * this gap above it, and the other sides keep whatever super set.
         */
        private val topSpacing = ScreenUtils.dpToPx(12f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = topSpacing
        }
    }

    override fun onEventReceived(eventName: String?, extraData: Bundle?) {
        super.onEventReceived(eventName, extraData)
        if (eventName == AppUrls.Instance.loginSuccessEvent) {
            // autoRefresh runs the onRefresh listener set in initListeners, so the list reloads
            // from page 1 after login.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    override fun isFinishOnBroadcast(): Boolean {
        return true
    }

    override fun getAnalyticsPage() = TrackParams(AnalyticsScreen.my_message);
}
