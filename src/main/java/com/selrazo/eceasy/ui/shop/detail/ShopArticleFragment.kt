/*
 * Shows the articles linked to one shop in a list with pull-to-refresh and load-more. The shop id
 * comes in through the bundle that newInstance builds, and initData reads it back. loadData wires
 * up the refresh listener, the list adapter and the observer for the view model's relation-article
 * result, then sends the first request. Each request passes the current type value as the page,
 * along with the id.
 */
package com.selrazo.eceasy.ui.shop.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseFragment
import com.selrazo.eceasy.base.LoadStatus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 供应商-关联文章
 */
class ShopArticleFragment : BaseFragment() {
    private var bizId = ""
    lateinit var adapter: ArticleListAdapter
    private val viewModel: ShopDetailViewModel by viewModels()

    companion object Factory {
        // The "bizId" key must match the one that initData reads, or the fragment will load with
        // an empty id.
        fun newInstance(bizId: String): ShopArticleFragment {
            val bundle = Bundle()
            bundle.putString("bizId", bizId )

            val fragment = ShopArticleFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_shop_article

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // Both the adapter and loadArticles use bizId, so it must be read here before loadData runs.
        bizId = arguments?.getString("bizId") ?: ""
    }

    override fun loadData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // This advances the page before the request is made. If the request fails, the
                // Fail branch steps it back, so the next scroll asks for the same page again.
                type ++
                loadArticles()
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always starts again from the first page.
                type = 1
                loadArticles()
            }
        })

        //创建线性的LayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(commonActivity)
        adapter = ArticleListAdapter(commonActivity, AnalyticsScreen.shop_detail_relation_article, null, bizId, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // The first request uses whatever value type already holds at this point.
        loadArticles()

        //相关文章模型
        viewModel.relationArticleData.observe(this) {
            when (it.status) {
                LoadStatus.Success -> {
                    // On success, showListData gets the list together with the refresh layout and
                    // the empty and error views. If the payload is null, nothing is updated and
                    // the spinner is not stopped here.
                    it.data?.let { it1 -> showListData(it1.list, 0, adapter, requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout), requireView().findViewById<TextView>(R.id.tv_empty), requireView().findViewById<TextView>(R.id.tv_net_error)) }
                }
                LoadStatus.Fail -> {
                    showMessage(it.message)
                    // Which calls are made on failure depends on whether type is still 1 or has
                    // been advanced by onLoadMore.
                    if (type == 1) {
                        // When the first page fails, this stops the header spinner and clears any
                        // no-more-data state so that load-more works again.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                    } else {
                        // For example, a load-more moves type from 2 to 3. If that request fails,
                        // the footer is stopped here and type goes back to 2.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        type--
                    }
                }
                else -> {}
            }
        }
    }

    fun loadArticles() {
        // Results come back asynchronously through relationArticleData rather than being returned
        // here.
        viewModel.loadShopRelationArticle(type, bizId)
    }

    override fun onVisible() {
        super.onVisible()

        val tv_net_error = view?.findViewById<TextView>(R.id.tv_net_error)
        if (tv_net_error != null) {
            // autoRefresh() is called only while the network error view is showing; otherwise becoming
            // visible leaves the list as it is.
            if (tv_net_error!!.visibility == View.VISIBLE) {
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh()
                }
            }
        }

        // The screen is tracked each time the fragment becomes visible, not only the first time.
        AnalyticsTracker.trackScreen(commonActivity, ShopArticleFragment::class.java.simpleName, TrackParams(AnalyticsScreen.shop_detail_relation_article))
    }

    override fun onInvisible() {
        super.onInvisible()
        // This stops a header refresh that is still running when the fragment is hidden.
        // requireView throws if the view is gone.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

}
