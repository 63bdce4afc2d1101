/*
 * Binds each shop category entry to a grid or list row by loading its image and showing its name.
 * The base adapter calls getItemLayoutId and onBindItem for every position.
 */
package com.selrazo.eceasy.ui.shop

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.ShopTypeItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder
import com.library.base.utils.imagedisplay.ImageLoader

/**
 * 商店-商店分类Adapter
 */
class ShopTypeAdapter(context: Context): BaseRecyclerAdapter<ShopTypeItemModel>(context) {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_shop_type

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ShopTypeItemModel) {
        val iv_type_img: ImageView = holder.getImageView(R.id.iv_type_img)
        val tv_type_name: TextView = holder.getTextView(R.id.tv_type_name)

        // The bg_no_data drawable is shown as the placeholder while the category image loads, and
        // also when it has no image.
        ImageLoader.loadImageWithPlaceholder(itemData.image, iv_type_img, R.drawable.bg_no_data)
        tv_type_name.text = itemData.name
    }
}
