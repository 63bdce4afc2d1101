/*
 * Renders HospitalItemModel entries in item_select_city rows with the hospital name as the title.
 * The isSelected flag alone decides the text color, color_068269 when selected and color_333333
 * otherwise, and whether the hook image is visible.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.HospitalItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder

class HospitalListAdapter(context: Context) : BaseRecyclerAdapter<HospitalItemModel>(context) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_select_city
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: HospitalItemModel) {
        val titleTextView = holder.getTextView(R.id.title)
        val hookImgView = holder.getImageView(R.id.hookImg)
        titleTextView.text = itemData.name
        // Each bind writes every state-dependent property, so a reused view never carries another
        // hospital's highlight.
        if (itemData.isSelected) {
            titleTextView.setTextColor(
                ContextCompat.getColor(context, R.color.color_068269)
            )
            hookImgView.visibility = View.VISIBLE
        } else {
            titleTextView.setTextColor(
                ContextCompat.getColor(context, R.color.color_333333)
            )
            hookImgView.visibility = View.GONE
        }

    }
}
