/*
 * Binds each BuildingItemModel row into simple_list_item_1, putting d_name in the title and
 * showing the hook image only for selected items. The layout must contain title and hookImg views,
 * because the hook view is cast straight to ImageView.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.BuildingItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder

class BuildingAdapter(context: Context) : BaseRecyclerAdapter<BuildingItemModel>(context) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.simple_list_item_1
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: BuildingItemModel) {
        val title: TextView = holder.getTextView(R.id.title)
        val hookImgView: ImageView = holder.findView(R.id.hookImg) as ImageView
        title.text = itemData.d_name
        // Both branches set visibility, because a recycled holder keeps the state of the row it
        // showed before.
        if (itemData.isSelected) {
            hookImgView.visibility = View.VISIBLE
        } else {
            hookImgView.visibility = View.GONE
        }
    }
}
