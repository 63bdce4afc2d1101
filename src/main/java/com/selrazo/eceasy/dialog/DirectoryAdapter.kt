/*
 * Shows directory entries in R.layout.item_directory rows, each with its name and a formatted
 * article count. Entries whose isIs_favors flag is set get the theme colour and a visible icon.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.DirectoryItemModel
import com.library.base.base.BaseRecyclerAdapter

class DirectoryAdapter(context: Context) : BaseRecyclerAdapter<DirectoryItemModel>(context) {

    /**
     * Every row uses the same layout, whatever its position.
     */
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_directory
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: DirectoryItemModel) {
        val name = holder.getTextView(R.id.name)
        val iconSelected = holder.getImageView(R.id.icon)
        val articleNum = holder.getTextView(R.id.article_num)
        name.text = itemData.name
        // article_num fills the placeholder of a string resource, so the text around the number
        // comes from resources, not from code.
        articleNum.text = context.getString(R.string.home_favorite_right_bar_table_article_num, itemData.article_num)

        // Both branches set the colour and the icon visibility, because a recycled holder would
        // otherwise keep the previous entry's styling.
        if (itemData.isIs_favors) {
            name.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
            iconSelected.visibility = View.VISIBLE
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.text_color2))
            iconSelected.visibility = View.GONE
        }
    }
}
