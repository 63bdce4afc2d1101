/*
 * Binds each string in the list to the tag_text view of one row, with no other formatting.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.content.Context
import com.selrazo.eceasy.R
import com.library.base.base.BaseRecyclerAdapter

class StringListAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_string_list
    }

    override fun onBindItem(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int, itemData: String) {
        val textView = holder.getTextView(R.id.tag_text)
        textView.setText(itemData)
    }
}
