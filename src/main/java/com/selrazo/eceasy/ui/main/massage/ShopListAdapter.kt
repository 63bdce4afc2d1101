/*
 * Binds shop entries into item_merchant_list rows showing the cover, formatted name, fee, location
 * line and recommend badge, and reports analytics under the screen given at construction. Tapping
 * a row opens ShopDetailActivity for the shop's bizId and logs a click, and the first bind of each
 * item object logs a reach event.
 */
package com.selrazo.eceasy.ui.main.massage

import android.content.Context
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.NumberFormatUtils
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.utils.spans.TextViewFormatter

/**
 * The screen value tags every click and reach event this adapter sends.
 */
class ShopListAdapter(context: Context, val screen: AnalyticsScreen
) : BaseRecyclerAdapter<ShopItemModel>(context) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_merchant_list
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ShopItemModel) {
        val iconImageView = holder.getImageView(R.id.iconImageView)
        val titleTextView = holder.getTextView(R.id.titleTextView)
        val amountTextView = holder.getTextView(R.id.fee_range_text)
        val addressTextView = holder.getTextView(R.id.addressTextView)
        val recommendTextView = holder.getTextView(R.id.recommendTextView)

        ImageLoader.loadDoctorAvatar(itemData.merchantCover, iconImageView)
        TextViewFormatter.setFormattedText(titleTextView, itemData.merchantName)
        // A zero fee hides the price with INVISIBLE, which keeps its space so the row layout does
        // not shift.
        if (itemData.feeRange == 0.0) {
            amountTextView.visibility = View.INVISIBLE
        } else {
            amountTextView.visibility = View.VISIBLE
            // Dividing by 100 turns 2550.0 into 25.5, which is then formatted and inserted into
            // service_price_param.
            val priceRange = itemData.feeRange / 100f
            amountTextView.text = context.getString(
                R.string.service_price_param, NumberFormatUtils.formatString(priceRange.toString()).toString()
            )
        }

        // Null category names become an empty string, and [A, B] gives "A | B".
        val cates = itemData.cateNames?.joinToString(" | ") ?: ""
        addressTextView.text = "${itemData.partitionName} | ${itemData.businessName} | $cates"

        // Only bit 0 of tag is tested, so tag 3 shows the badge and tag 2 hides it with GONE.
        if (itemData.tag and 1 == 1) {
            recommendTextView.visibility = View.VISIBLE
            TextViewFormatter.applyFormattedText(recommendTextView)
        } else {
            recommendTextView.visibility = View.GONE
        }

        // The listener is set again on every bind so that a recycled view captures this item and
        // position.
        holder.itemView.setOnClickListener {
            ShopDetailActivity.open(
                context, itemData.bizId, itemData.merchantName
            )
            AnalyticsTracker.trackClick(
                screen = screen,
                itemType = AnalyticsItemType.shop_item,
                itemId = itemData.bizId,
                itemPosition = position.toString()
            )
        }

        // Because the flag lives on the model, reach is logged once per item object even when the
        // row is rebound during scrolling.
        if (!itemData.isExpose) {
            itemData.isExpose = true
            AnalyticsTracker.trackItemReach(
                screen = screen,
                itemType = AnalyticsItemType.shop_item,
                itemId = itemData.bizId,
                itemPosition = position.toString()
            )
        }
    }
}
