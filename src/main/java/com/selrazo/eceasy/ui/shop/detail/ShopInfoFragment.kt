/*
 * Renders a shop's description tab from shopData: address, phone numbers, weekly service hours,
 * description text and a horizontal image strip. All of the work happens in loadData, which reads
 * shopData once and hides each section whose data is null or empty, so the model must be assigned
 * before loadData runs. The helper methods take nullable views and data and decide visibility
 * themselves, and the address and phone rows also get click handlers for the map screen, the
 * dialer or a number picker. Each time the fragment becomes visible it reports a screen view for
 * the shop description.
 */
package com.selrazo.eceasy.ui.shop.detail

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.model.ConsultationTimeItemModel
import com.selrazo.eceasy.model.ShopIndexDataModel
import com.selrazo.eceasy.ui.map.LookClinicMapActivity
import com.selrazo.eceasy.widget.ArrowRightView
import com.selrazo.eceasy.widget.EnableScrollLinearLayoutManager
import com.google.android.flexbox.FlexboxLayout
import com.library.base.base.BaseFragment
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils

class ShopInfoFragment : BaseFragment() {

    private var imageAdapter: ShopImageAdapter? = null

    /**
     * Set by the host before loadData, and nothing here redraws the views when it changes later.
     */
    var shopData: ShopIndexDataModel? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_shop_info
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }


    override fun initData() {

    }

    override fun loadData() {
        // loadData dereferences view with !!, so it must run only after the layout view exists.
        view!!.findViewById<RecyclerView>(R.id.recycler_view_images).layoutManager = EnableScrollLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        imageAdapter = ShopImageAdapter(mContext)
        view!!.findViewById<RecyclerView>(R.id.recycler_view_images).adapter = imageAdapter
        view!!.findViewById<RecyclerView>(R.id.recycler_view_images).addItemDecoration(ImageSpacingDecoration())

        setupAddress(view?.findViewById(R.id.arv_address), shopData?.address)
        setupPhone(view?.findViewById(R.id.arv_phone), shopData?.phone)
        setupServiceTime(view?.findViewById(R.id.ll_content), shopData?.listServerTime)

        val desc = shopData?.desc
        if (desc.isNullOrBlank()) {
            view!!.findViewById<TextView>(R.id.tv_shop_dec_title).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_shop_dec).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.tv_shop_dec_title).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_shop_dec).visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_shop_dec)?.text = shopData?.desc
        }

        // images feeds ShopImageAdapter, and a null or empty list hides the strip instead of
        // leaving an empty row.
        if (shopData?.images.isNullOrEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.recycler_view_images).visibility = View.GONE
        } else {
            view!!.findViewById<RecyclerView>(R.id.recycler_view_images).visibility = View.VISIBLE
            imageAdapter?.appendItems(shopData?.images)
        }

        view?.findViewById<View>(R.id.arv_address)?.setOnClickListener {
            // When shopData is null, tapping the address does nothing.
            shopData?.let {
                LookClinicMapActivity.start(mContext, it.merchantName, it.address, it.lat, it.lon)
            }
        }
    }

    override fun onVisible() {
        super.onVisible()
        AnalyticsTracker.trackScreen(mContext, javaClass.simpleName, TrackParams(AnalyticsScreen.shop_detail_dec))
    }

    private fun setupAddress(view: ArrowRightView?, address: String?) {
        // A null or empty address hides the row; otherwise the text is set and then ellipsizeName
        // is applied to it.
        if (TextUtils.isEmpty(address)) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
            view?.setName(address);
            view?.ellipsizeName()
        }
    }

    /**
     * Numbers are shown joined by a semicolon. A tap dials the only number with a plus sign
     * prepended, or opens a bottom selection dialog listing every number when there are two or
     * more.
     */
    private fun setupPhone(view: ArrowRightView?, phones: List<String>?) {
        if (phones.isNullOrEmpty()) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
        }

        if (phones != null) {
            view?.setName(phones.joinToString(";"))

            view?.setOnClickListener {
                if (phones.size == 1) {
                    Navigator.dial(mContext, "+" + phones[0])
                } else {
                    DialogFactory.createSelectFromBottomDialog(mContext as Activity, phones).show()
                }
            }
        }
    }

    /**
     * Rebuilds the hours section from scratch, and clearing the container first keeps repeated
     * calls from stacking rows. Each ConsultationTimeItemModel becomes one inflated row labelled
     * with its weekday, and each of its slots becomes a single-line TextView of b - e placed in
     * that row's FlexboxLayout.
     */
    private fun setupServiceTime(containerView: LinearLayout?, times: List<ConsultationTimeItemModel>?) {
        containerView?.let {
            containerView.removeAllViews()
        }

        // With no times the section title is hidden and no rows are built.
        if (times.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.tv_shop_sell_time)?.visibility = View.GONE
            return
        }

        view?.findViewById<TextView>(R.id.tv_shop_sell_time)?.visibility = View.VISIBLE

        for (timeItem in times) {
            val cellContainer = View.inflate(mContext, R.layout.item_shop_sell_time, null)

            val tvWeek = cellContainer.findViewById<TextView>(R.id.tv_week)
            val containerTime = cellContainer.findViewById<FlexboxLayout>(R.id.fl_sell_time_container)
            containerTime.removeAllViews()

            // When containerView is null the row is still inflated and filled but never attached.
            containerView?.addView(cellContainer)
            tvWeek.text = getWeekName(timeItem.w)

            val timeSlots = timeItem.t
            if (timeSlots != null) {
                for (dayTime in timeSlots) {
                    val sellTimeView = TextView(mContext)
                    sellTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    sellTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.blackText))
                    sellTimeView.gravity = Gravity.CENTER
                    sellTimeView.maxLines = 1
                    sellTimeView.text = dayTime.b + " - " + dayTime.e

                    // The right and bottom margins keep the slot labels apart, both side by side
                    // and between lines.
                    val cellLayoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    cellLayoutParams.rightMargin = ScreenUtils.dpToPx(16f)
                    cellLayoutParams.bottomMargin = ScreenUtils.dpToPx(8f)
                    containerTime.addView(sellTimeView, cellLayoutParams)
                }
            }
        }
    }

    /**
     * Values 1 to 8 map to the week_ string resources, and any other value yields an empty label
     * rather than an error.
     */
    private fun getWeekName(week: Int): String {
        return when (week) {
            1 -> mContext.getString(R.string.week_1)
            2 -> mContext.getString(R.string.week_2)
            3 -> mContext.getString(R.string.week_3)
            4 -> mContext.getString(R.string.week_4)
            5 -> mContext.getString(R.string.week_5)
            6 -> mContext.getString(R.string.week_6)
            7 -> mContext.getString(R.string.week_7)
            8 -> mContext.getString(R.string.week_8)
            else -> ""
        }
    }

    /**
     * Puts 9dp to the right of every image cell, including the last one; the same 9dp figure
     * appears twice in ShopImageAdapter's item size.
     */
    class ImageSpacingDecoration : RecyclerView.ItemDecoration() {

        private val spacing = ScreenUtils.dpToPx(9f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            outRect.right = spacing
        }
    }

}
