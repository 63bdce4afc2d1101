/*
 * Shows shop types in two four-column grids and opens a type's own page when one is tapped.
 * initData gives each grid its own ShopTypeAdapter and a click listener, then asks
 * ShopTypeViewModel to fetch all types and observes shopTypes. On success the grids are filled
 * from ShopTypeCache, not from the emitted value, and each section is shown only when its list has
 * entries. On NoNet the error text appears only if neither adapter holds items.
 */
package com.selrazo.eceasy.ui.shop

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.base.LoadStatus
import com.selrazo.eceasy.config.ShopTypeCache
import com.selrazo.eceasy.ui.main.MainActivity
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.widget.ToolBarTitle

class AllShopsTypeActivity : BaseVmActivity() {
    lateinit var allAdapter: ShopTypeAdapter
    lateinit var singleAdapter: ShopTypeAdapter
    private val viewModelLazy: ShopTypeViewModel  by viewModels()

    companion object Launcher {
        // With isStartMain true, the screen is started with clear-top navigation and MainActivity
        // as source; otherwise it is a plain animated start. The default is false.
        fun start(context: Context, isStartMain: Boolean = false) {
            if (isStartMain) {
                Navigator.startActivityClearTop(context, AllShopsTypeActivity::class.java, source = MainActivity::class.java)
            } else {
                Navigator.startActivityWithAnimation(context, AllShopsTypeActivity::class.java)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_all_type_shops

    override fun getAnalyticsPage(): TrackParams? = TrackParams(AnalyticsScreen.all_shop_type)

    /**
     * Sets only the top offset, so every item, including those in the first row, gets the same gap
     * above it, while the other sides keep what the base call set.
     */
    private class ItemTopSpacing(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = spacing
        }
    }

    private fun setupGridList(rvShops: RecyclerView, spacingTop: Int) {
        // Four items per row; the spacing decoration is added once per list here.
        rvShops.layoutManager = GridLayoutManager(activity, 4)
        rvShops.addItemDecoration(ItemTopSpacing(spacingTop))
    }


    override fun initObjects() {}

    override fun initListeners() {}

    override fun initData(savedInstanceState: Bundle?) {
        val titleBar = findViewById<ToolBarTitle>(R.id.toolbarTitle)
        titleBar.setViewLineVisible(true)
        // 16dp is converted to pixels once and shared by both grids.
        val spacingTop = ScreenUtils.dpToPx(16F)
        //化妆美容店
        setupGridList(findViewById(R.id.recycler_view_cosmetic), spacingTop)
        setupGridList(findViewById(R.id.recycler_view_massage), spacingTop)
        allAdapter = ShopTypeAdapter(activity)
        allAdapter!!.itemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val items = allAdapter!!.itemList
                // Positions at or beyond the current list size are ignored; with 3 items, a click
                // reported at position 3 does nothing.
                if (items.size > position) {
                    val item = items[position]
                    SpecialShopTypeActivity.Launcher.start(activity, item.id, item.name)
                    // Both grids log clicks under the same screen and item type; itemPosition
                    // "general" marks clicks from this grid.
                    AnalyticsTracker.trackClick(AnalyticsScreen.all_specialty,
                        itemType = AnalyticsItemType.doctor_category, itemId = item.id, itemPosition = "general")
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view_cosmetic).adapter = allAdapter
        singleAdapter = ShopTypeAdapter(activity)
        singleAdapter!!.itemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val items = singleAdapter!!.itemList
                if (items.size > position) {
                    val item = items[position]
                    SpecialShopTypeActivity.Launcher.start(activity, item.id, item.name)
                    AnalyticsTracker.trackClick(AnalyticsScreen.all_specialty,
                        itemType = AnalyticsItemType.doctor_category, itemId = item.id, itemPosition = "specialist")
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view_massage).adapter = singleAdapter
        // containerId is passed through to the fetch; the observer below reacts to its status
        // changes.
        viewModelLazy.fetchAllTypes(this.containerId)
        viewModelLazy.shopTypes.observe(this) {
            when (it.status) {
                // The grids show whatever ShopTypeCache holds when Success arrives, so the cache
                // has to be filled before this status is emitted.
                LoadStatus.Success -> {
                    findViewById<TextView>(R.id.tv_net_error).visibility = View.GONE
                    // Each section is judged on its own; with 0 primary types and 5 secondary
                    // ones, ll_cosmetic is hidden and ll_massage shows 5 items.
                    if (ShopTypeCache.getPrimaryShopTypes().size > 0) {
                        findViewById<LinearLayout>(R.id.ll_cosmetic).visibility = View.VISIBLE
                        allAdapter!!.appendItems(ShopTypeCache.getPrimaryShopTypes())
                    } else {
                        findViewById<LinearLayout>(R.id.ll_cosmetic).visibility = View.GONE
                    }
                    if (ShopTypeCache.getSecondaryShopTypes().size > 0) {
                        findViewById<LinearLayout>(R.id.ll_massage).visibility = View.VISIBLE
                        singleAdapter!!.appendItems(ShopTypeCache.getSecondaryShopTypes())
                    } else {
                        findViewById<LinearLayout>(R.id.ll_massage).visibility = View.GONE
                    }
                }
                LoadStatus.NoNet -> {
                    // Skeletons are hidden only in this branch before the error check runs.
                    super.hideSkeletons()
                    //请求错误
                    if (allAdapter!!.items.isEmpty() && singleAdapter!!.items.isEmpty()) {
                        findViewById<TextView>(R.id.tv_net_error).visibility = View.VISIBLE
                    }
                }
                else -> {}
            }
        }
    }

}
