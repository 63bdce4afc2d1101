/*
 * Binds each message to the item_message_my row, which is the same layout for every view type.
 * Title and content are shown unchanged, and the creation time goes through the short date-time
 * formatter.
 */
package com.selrazo.eceasy.ui.message

import android.content.Context
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.MessageItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.DateFormatUtils

class MessageAdapter(context: Context) :
    BaseRecyclerAdapter<MessageItemModel>(context) {

    override fun getItemLayoutId(viewType: Int): Int {

        return R.layout.item_message_my;
    }

    override fun onBindItem(
        holder: BaseRecyclerAdapter.BaseViewHolder,
        position: Int,
        itemData: MessageItemModel
    ) {
        // The views are looked up by id on every bind, so the layout must define tv_title, tv_time
        // and tv_msg_context.
        val tv_title: TextView = holder.getTextView(R.id.tv_title)
        val tv_time: TextView = holder.getTextView(R.id.tv_time)
        val tv_msg_context: TextView = holder.getTextView(R.id.tv_msg_context)


        tv_title.text = itemData.title
        tv_time.text = DateFormatUtils.formatShortDateTime(itemData.createTime)
        tv_msg_context.text = itemData.content

    }

}
