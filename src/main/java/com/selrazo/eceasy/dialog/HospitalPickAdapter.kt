/*
 * Shows HospitalItemModel entries in item_select_city rows and binds them the same way
 * HospitalListAdapter does. The title holds the name, selected items get color_068269 text with a
 * visible hook, and the rest get color_333333 text with a hidden hook.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.HospitalItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder

class HospitalPickAdapter(context: Context) : BaseRecyclerAdapter<HospitalItemModel>(context) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_select_city
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: HospitalItemModel) {
        val keyWordTextView = holder.getTextView(R.id.title)
        val hookImgView = holder.getImageView(R.id.hookImg)
        keyWordTextView.text = itemData.name
        // The row reflects isSelected only at bind time, so a change to the flag appears only
        // after the item is rebound.
        if (itemData.isSelected) {
            keyWordTextView.setTextColor(ContextCompat.getColor(context, R.color.color_068269))
            hookImgView.visibility = View.VISIBLE
        } else {
            keyWordTextView.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
            hookImgView.visibility = View.GONE
        }

    }

}
