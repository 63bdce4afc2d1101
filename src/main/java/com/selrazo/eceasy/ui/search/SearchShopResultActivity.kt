/*
 * Shows shop search results for a merchant name and the filter conditions passed in the launching
 * intent, with pull-to-refresh and paged load-more. initObjects reads the extras into
 * searchCondition. initData builds the list and observes SearchShopViewModel. initListeners wires
 * the filter bar and the refresh layout: every filter change or refresh resets the page to 1 and
 * calls searchShops, and load-more moves to the next page. containerId serves as that page number
 * and is rolled back when a later page fails. On finish, the edited searchCondition is returned to
 * the caller as the activity result.
 */
package com.selrazo.eceasy.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.base.DataResult
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.ui.main.massage.ShopListAdapter
import com.selrazo.eceasy.widget.SearchView
import com.selrazo.eceasy.widget.ShopSelectOptionView
import com.library.base.app.AppGlobals
import com.library.base.model.WrapListModel
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_search_shop_result.*

class SearchShopResultActivity : BaseVmActivity() {
    // Tags shown in the search view; it only ever receives merchantName, and only when that is
    // non-empty.
    private val conditionTab = arrayListOf<String>()

    private var merchantName = ""

    // Other classes can read this but only this class can replace it; the filter listeners change
    // its fields in place, and finish sends it back to the caller.
    var searchCondition: ShopSearchConditionBean = ShopSearchConditionBean()
        private set

    private val viewModel: SearchShopViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.activity_search_shop_result


    override fun getAnalyticsPage(): TrackParams? {
        return TrackParams(
            AnalyticsScreen.search_shop_result,
            itemType = AnalyticsItemType.shop
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Starts loading the filter options with type 36; the result is posted to the view model's
        // searchOptionLiveData.
        viewModel.loadSearchOptions(36)
        // merchantName is filled from the intent in initObjects; if that has not run yet it is
        // still empty and no tag is added.
        if (!TextUtils.isEmpty(merchantName)) {
            conditionTab.add(merchantName)
        }
        search_view.setSearchResults(conditionTab)
        recycler_view.layoutManager = LinearLayoutManager(getActivity())
        shopListAdapter = ShopListAdapter(getActivity(), AnalyticsScreen.search_shop_result)
        recycler_view.adapter = shopListAdapter
        // Gives every row a 12dp gap above it.
        recycler_view.addItemDecoration(TopSpaceDecoration())
        loadingSkeleton = SkeletonFactory.createRecyclerSkeleton(recycler_view, shopListAdapter)
        // The first request goes out before the observer below is attached; LiveData delivers its
        // latest value once observed, so an early response is still received.
        searchShops()

        viewModel.shopListLiveData.observe(this, object : Observer<DataResult<WrapListModel<ShopItemModel>>> {
            override fun onChanged(data: DataResult<WrapListModel<ShopItemModel>>) {
                // Loading, which the view model posts on a network error, falls into the empty
                // else branch and changes nothing.
                when (data.status) {
                    LoadStatus.Success -> {
                        tv_net_error.visibility = View.GONE
                        // A success with null data only hides the error view.
                        data.data?.apply {
                            showListData(
                                list,
                                total,
                                shopListAdapter,
                                refreshLayout,
                                view_empty
                            )
                        }
                    }
                    LoadStatus.Fail -> {
                        showMessage(data.message)
                        // Page 1 just stops the refresh animation and re-enables load-more. A
                        // later page undoes the increment from onLoadMore: a failed load of page 3
                        // sets containerId back to 2, so the next load-more asks for page 3 again.
                        if (containerId == 1) {
                            refreshLayout.finishRefresh()
                            refreshLayout.resetNoMoreData()
                        } else {
                            containerId -= 1
                            refreshLayout.finishLoadMore()
                        }
                    }
                    // Hides the skeleton and hands onLoadFinished the refresh layout, whether the
                    // list is still empty, and the error view.
                    LoadStatus.NoNet -> {
                        hideSkeletons()
                        onLoadFinished(refreshLayout, shopListAdapter.getItems().isEmpty(), tv_net_error)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    // Assigned in initData; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var shopListAdapter: ShopListAdapter

    override fun initObjects() {
        val bundle = intent?.extras
        bundle?.apply {
            // A missing "name" extra gives an empty string.
            merchantName = getString("name", "")
            val fromPageName = getString("fromPage")
            // valueOf requires "fromPage" to name an AnalyticsScreen constant. A missing extra
            // becomes an empty string, which matches no constant, so valueOf throws.
            val fromPage = AnalyticsScreen.valueOf(fromPageName ?: "")
            // The default empty condition is kept unless the extra really is a
            // ShopSearchConditionBean.
            getSerializable("shopSearchConditionBean")?.let {
                if (it is ShopSearchConditionBean) {
                    searchCondition = it
                }
            }
            // The "name" extra overrides any merchantName inside the passed condition; start
            // writes both from the same bean.
            searchCondition.merchantName = merchantName
        }
    }

    override fun initListeners() {
        search_view.setInputHint(AppGlobals.getString(R.string.hint_search_shop))
        search_view.setSearchViewClickListener(object : SearchView.SearchViewListener {
            override fun onSearchClicked() {
                // Tapping the search box closes this screen, and finish returns the current
                // conditions to the caller.
                finish()
            }

            override fun onSearchTextChanged(content: String) {
            }

            override fun onSearchSubmitted(content: String) {
            }
        })

        view_select_option.listener = object : ShopSelectOptionView.ShopSelectListener {
            override fun getCategory(): String? {
                return searchCondition.cateId
            }

            // The id is stored even when the display name is empty. In that case the name is
            // cleared and onConditionChanged is skipped. Either way the search restarts from page
            // 1.
            override fun onCategorySelected(drawable: String?, categoryId: String?) {
                searchCondition.cateId = categoryId
                if (TextUtils.isEmpty(drawable)) {
                    searchCondition.selectedCategoryName = null
                } else {
                    searchCondition.selectedCategoryName = drawable
                    onConditionChanged()
                }
                containerId = 1
                searchShops()
            }

            // Same pattern as onCategorySelected, applied to the business region.
            override fun onRegionSelected(regionName: String?, regionId: String?) {
                searchCondition.businessId = regionId
                if (TextUtils.isEmpty(regionName)) {
                    searchCondition.selectedBusinessName = null
                } else {
                    searchCondition.selectedBusinessName = regionName
                    onConditionChanged()
                }
                containerId = 1
                searchShops()
            }

            override fun getRegion(): String? {
                return searchCondition.businessId
            }

            override fun getBookTypeId(): Int? {
                return searchCondition.tag
            }

            // Same pattern again, applied to the tag, whose label goes into consultationTypeName.
            override fun onBookTypeSelected(categoryName: String?, tagId: Int?) {
                searchCondition.tag = tagId
                if (TextUtils.isEmpty(categoryName)) {
                    searchCondition.consultationTypeName = null
                } else {
                    searchCondition.consultationTypeName = categoryName
                    onConditionChanged()
                }
                containerId = 1
                searchShops()
            }
        }

        view_select_option.bindClickListeners(getActivity())
        // Shows the names carried in from the intent, so the bar reflects filters chosen before
        // this screen opened.
        view_select_option.displayValues(
            searchCondition.selectedCategoryName,
            searchCondition.selectedBusinessName,
            searchCondition.consultationTypeName
        )

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh restarts at page 1.
                containerId = 1
                searchShops()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Asks for the next page; if that request fails, the Fail branch above rolls the
                // counter back.
                containerId += 1
                searchShops()
            }
        })
    }

    // Called after a non-empty filter value is selected
    fun onConditionChanged() {
    }

    // Every exit through finish, including the search-box tap, returns RESULT_OK with
    // searchCondition under the key that initObjects and start use.
    override fun finish() {
        val data = Intent()
        val bundle = Bundle()
        bundle.putSerializable("shopSearchConditionBean", searchCondition)
        data.putExtras(bundle)
        setResult(Activity.RESULT_OK, data)
        super.finish()
    }

    /**
     * 搜索
     */
    fun searchShops() {
        // containerId is sent as the page, and limit keeps the view model's default.
        viewModel.searchShopList(
            containerId,
            bean = searchCondition
        )
    }

    /**
     * Item 顶部偏移
     */
    class TopSpaceDecoration : RecyclerView.ItemDecoration() {
        /**
         * Converted once for each decoration instance.
         */
        private val topOffset = ScreenUtils.dpToPx(12f)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the top inset is set, so the first row is also pushed down by 12dp.
            outRect.top = topOffset
        }

    }

    companion object {
        /**
         * Packs the condition, the tag list, the merchant name and the source screen's enum name,
         * which initObjects turns back into an AnalyticsScreen. The request code 101 goes with the
         * launch.
         */
        fun start(
            context: Context,
            searchConditionBean: ShopSearchConditionBean,
            conditionTab: ArrayList<String>,
            fromPage: AnalyticsScreen
        ) {
            val bundle = Bundle()
            bundle.putSerializable("shopSearchConditionBean", searchConditionBean)
            bundle.putStringArrayList("conditionTab", conditionTab)
            bundle.putString("name", searchConditionBean.merchantName)
            bundle.putString("fromPage", fromPage.name)
            Navigator.instance.startActivityWithAnimation(
                context,
                SearchShopResultActivity::class.java,
                bundle = bundle,
                requestCode = 101
            )
        }
    }

}
