/*
 * Binds each AddressHistoryBean to an item_address_list row. It fills the short and full address
 * texts and shows the divider under every row except the last.
 */
package com.selrazo.eceasy.ui.position

import android.content.Context
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.AddressHistoryBean
import com.library.base.base.BaseRecyclerAdapter

class AddressHistoryAdapter(context: Context) : BaseRecyclerAdapter<AddressHistoryBean>(
    context
) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_address_list
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: AddressHistoryBean) {
        val simpleAddress = holder.getTextView(R.id.tv_simple_address)
        val detailAddress = holder.getTextView(R.id.tv_detail_address)
        val line = holder.findView<View>(R.id.view_line)
        // The position is compared with the adapter's current items list on each bind, so only the
        // last row drops its divider. Both branches set visibility because a recycled view keeps
        // its old value.
        if (position == items.size - 1) {
            line.visibility = View.GONE
        } else {
            line.visibility = View.VISIBLE
        }
        simpleAddress.text = itemData.simpleAddress
        detailAddress.text = itemData.detailAddress
    }
}
