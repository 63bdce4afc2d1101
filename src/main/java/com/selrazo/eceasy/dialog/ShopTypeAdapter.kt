/*
 * Shows ShopTypeItemModel rows in the shared R.layout.item_doc layout and highlights items whose
 * isSelected is true. ShopTypeDialog sets those flags before calling notifyDataSetChanged.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.ShopTypeItemModel
import com.library.base.base.BaseRecyclerAdapter

class ShopTypeAdapter(context: Context) : BaseRecyclerAdapter<ShopTypeItemModel>(context) {

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_doc
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ShopTypeItemModel) {
        val name = holder.getTextView(R.id.name)
        val iconSelected = holder.getImageView(R.id.icon)
        name.text = itemData.name
        // Both branches set the colour and the icon, because recycled holders keep the previous
        // item's look.
        if (itemData.isSelected) {
            name.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
            iconSelected.visibility = View.VISIBLE
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.text_color2))
            iconSelected.visibility = View.GONE
        }
    }
}
