/*
 * Shows a paged, filterable list of shops for one category, opened through start with a category
 * code and an optional display name. initObjects reads both from the launch bundle and seeds
 * searchCondition.cateId. initData reads those fields to build the list and title, so they have to
 * be filled before it runs; it then requests the first page and observes the two LiveData streams
 * of SpecialShopTypeViewModel. initListeners wires refresh, load-more and the filter bar. Every
 * trigger edits the shared searchCondition and containerId, which serves as the page number, then
 * calls fetchShopList.
 */
package com.selrazo.eceasy.ui.shop

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.main.massage.ShopListAdapter
import com.selrazo.eceasy.widget.ShopSelectOptionView
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.widget.ToolBarTitle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class SpecialShopTypeActivity : BaseVmActivity() {

    companion object Launcher {
        /**
         * A null or empty dataCode returns without navigating, so the screen is never opened
         * without a category. fromMain picks a clear-top start with MainActivity as source;
         * otherwise an animated start is used.
         */
        fun start(context: Context, dataCode: String?, name: String?, fromMain: Boolean = false) {
            if (TextUtils.isEmpty(dataCode)) return
            val bundle = Bundle()
            bundle.putString("intent_key_dataCode", dataCode)
            bundle.putString("intent_key_name", name)
            if (fromMain)
                Navigator.instance.startActivityClearTop(
                    context,
                    SpecialShopTypeActivity::class.java,
                    bundle = bundle,
                    source = MainActivity::class.java
                )
            else
                Navigator.instance.startActivityWithAnimation(
                    context,
                    SpecialShopTypeActivity::class.java,
                    bundle = bundle
                )
        }
    }

    /**
     * dataCode stays empty until initObjects has read the extras, so the item id reflects whenever
     * this is called.
     */
    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(
            screen = AnalyticsScreen.specialty,
            itemId = dataCode
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_special_shop
    }

    private val viewModel by viewModels<SpecialShopTypeViewModel>()
    /**
     * Holds an empty string rather than null, so the isEmpty checks and the id comparison in the
     * view model work without null handling.
     */
    private var dataCode = ""
    var categoryName = ""
    /**
     * Shared filter state sent with every list request. The filter callbacks write to it, and the
     * option view reads it back through the getters.
     */
    val searchCondition = ShopSearchConditionBean()

    override fun initObjects() {
        intent?.extras?.let { bundle ->
            dataCode = bundle.getString("intent_key_dataCode", "") ?: ""
            categoryName = bundle.getString("intent_key_name", "") ?: ""
        }
        // Seeds the category filter, so the first page is already limited to the launched
        // category.
        searchCondition.cateId = dataCode
    }

    override fun initData(bundle: Bundle?) {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewLineVisible(false)
        // A name passed at launch is shown at once. Otherwise the name is looked up from dataCode,
        // and the title is set later by the categoryNameLiveData observer.
        if (categoryName.isEmpty()) {
            viewModel.getCategoryName(dataCode)
        } else {
            updateTitle()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        shopListAdapter = ShopListAdapter(activity, AnalyticsScreen.specialty_shop_type)
        recyclerView.adapter = shopListAdapter
        recyclerView.addItemDecoration(SpacingItemDecoration())

        shopListAdapter.itemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val dataList = shopListAdapter.items
                // Ignores a click whose position is outside the current items, for example after
                // the list was replaced.
                if (dataList.size > position) {
                    val model = dataList.get(position)
                    DoctorDetailActivity.launch(
                        activity,
                        model.bizId,
                        model.merchantName
                    )
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }

        // A placeholder skeleton stays over the recycler while the first page loads.
        loadingSkeleton = (
            SkeletonFactory.createRecyclerSkeleton(
                recyclerView, shopListAdapter
            )
        )

        // Fetching before observing loses nothing, because LiveData hands its latest value to a
        // newly active observer.
        fetchShopList()
        viewModel.shopListLiveData.observe(this) { result ->
            when (result.status) {
                LoadStatus.SUCCESS -> {
                    findViewById<TextView>(R.id.tv_net_error).visibility = View.GONE
                    // A success carrying null data skips the list update.
                    result?.data?.apply {
                        showListData(
                            list,
                            total,
                            shopListAdapter,
                            findViewById(R.id.refreshLayout),
                            findViewById<TextView>(R.id.ll_empty)
                        )
                    }
                }

                LoadStatus.NO_NET -> {
                    hideSkeletons()
                    // Passes whether the adapter is still empty, together with the net-error view,
                    // so that call can decide what to show.
                    onLoadFinished(
                        findViewById(R.id.refreshLayout),
                        shopListAdapter.items.isEmpty(), findViewById(R.id.tv_net_error)
                    )
                }

                LoadStatus.FAIL -> {
                    showMessage(result.message)
                    // A failed first page ends the refresh and clears the no-more-data state. A
                    // failed later page ends load-more and steps containerId back, so the next
                    // load-more asks for the same page again. For example, if page 3 fails,
                    // containerId goes from 3 to 2, and the next scroll raises it to 3 again.
                    if (containerId == 1) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
                            finishRefresh()
                            resetNoMoreData()
                        }
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        containerId--
                    }
                }

                else -> {}
            }
        }
        viewModel.categoryNameLiveData.observe(this) { result ->
            when (result.status) {
                LoadStatus.SUCCESS -> {
                    findViewById<TextView>(R.id.tv_net_error).visibility = View.GONE
                    // A success with null data keeps the current name.
                    categoryName = result.data ?: categoryName
                    updateTitle()
                }

                else -> {}
            }
        }
    }

    override fun initListeners() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Load-more asks for the page after the last one requested.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // next page
                containerId++
                fetchShopList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh restarts at page 1 with the current filters kept.
                containerId = 1
                fetchShopList()
            }
        })
        findViewById<ShopSelectOptionView>(R.id.view_select_option).listener = object :
            ShopSelectOptionView.ShopSelectListener {
            // Each filter callback stores the id, stores the name (or null when it is empty),
            // resets to page 1 and refetches with the updated searchCondition.
            override fun onCategorySelected(name: String?, id: String?) {
                searchCondition.cateId = id
                if (TextUtils.isEmpty(name)) {
                    searchCondition.selectedCategoryName = null
                } else {
                    searchCondition.selectedCategoryName = name
                }
                containerId = 1
                fetchShopList()
            }

            override fun onBookTypeSelected(name: String?, tag: Int?) {
                searchCondition.tag = tag
                if (TextUtils.isEmpty(name)) {
                    searchCondition.consultationTypeName = null
                } else {
                    searchCondition.consultationTypeName = name
                }
                containerId = 1
                fetchShopList()
            }

            override fun onRegionSelected(name: String?, id: String?) {
                searchCondition.businessId = id
                if (TextUtils.isEmpty(name)) {
                    searchCondition.selectedBusinessName = null
                } else {
                    searchCondition.selectedBusinessName = name
                }
                containerId = 1
                fetchShopList()
            }

            // The option view reads the current selections back through these getters.
            override fun getBookTypeId(): Int? = searchCondition.tag

            override fun getCategory(): String? = searchCondition.cateId

            override fun getRegion(): String? = searchCondition.businessId


        }

        findViewById<ShopSelectOptionView>(R.id.view_select_option).bindClickListeners(activity)
        // Shows the selected names held in searchCondition. The option view starts from these
        // values, which are null until a filter is picked.
        findViewById<ShopSelectOptionView>(R.id.view_select_option).displayValues(
            searchCondition.selectedCategoryName, searchCondition.selectedBusinessName,
            searchCondition.consultationTypeName
        )
    }

    /**
     * Assigned in initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var shopListAdapter: ShopListAdapter

    private fun fetchShopList() {
        viewModel.getShopList(containerId, searchCondition)
    }

    /**
     * Called at init when a name was passed, or when the looked-up name arrives. Each call also
     * records a category view with the current name.
     */
    fun updateTitle() {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewTitle(categoryName)
        AnalyticsTracker.instance.trackDoctorCategoryView(categoryName)
    }

    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Converted from dp to pixels once per decoration instance.
         */
        private val spacing = ScreenUtils.dpToPx(12f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The base call clears outRect, so only the bottom offset is set, giving a 12dp gap
            // under every item, the last one included.
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = spacing
        }
    }
}
