/*
 * Recycler adapter that shows each string item in the search_item_tv text of one item_search
 * layout, the same for every position.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import com.selrazo.eceasy.R
import com.library.base.base.BaseRecyclerAdapter

class SearchResultAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
    override fun onBindItem(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int, itemData: String) {
        holder.getTextView(R.id.search_item_tv).text = itemData
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_search
    }
}
