/*
 * Binds each book type row: the type's name goes in the label. The selected entry gets blue text
 * and a visible state icon, and other entries get the darker colour with the icon removed from
 * layout.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.BookTypeModel
import com.library.base.base.BaseRecyclerAdapter

class BookTypeAdapter(context: Context) :
    BaseRecyclerAdapter<BookTypeModel>(context) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_book_type
    }

    override fun onBindItem(
        holder: BaseRecyclerAdapter.BaseViewHolder,
        position: Int,
        itemData: BookTypeModel
    ) {
        val textView = holder.getTextView(R.id.label)
        val iv = holder.getImageView(R.id.state_icon)
        textView.text = itemData.name
        // Both branches set the colour and the visibility because recycled row views keep whatever
        // the previous item left on them.
        if (itemData.isSelected) {
            textView.setTextColor(
                ContextCompat.getColor(
                    context, R.color.blue_main
                )
            )
            iv.visibility = View.VISIBLE
        } else {
            textView.setTextColor(
                ContextCompat.getColor(
                    context, R.color.black_32
                )
            )
            iv.visibility = View.GONE
        }
    }
}
