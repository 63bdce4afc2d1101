/*
 * Recycler adapter for the About screen list. Every row uses the same item layout and shows only
 * the item's title, and AboutUsActivity handles the clicks.
 */
package com.selrazo.eceasy.ui.about

import android.content.Context
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.AboutUsContentModel
import com.library.base.base.BaseRecyclerAdapter

class AboutUsAdapter(context: Context) : BaseRecyclerAdapter<AboutUsContentModel>(context) {
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.about_us_recycler_item
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: AboutUsContentModel) {
        holder.getTextView(R.id.tv_title).setText(itemData.title)
    }
}
