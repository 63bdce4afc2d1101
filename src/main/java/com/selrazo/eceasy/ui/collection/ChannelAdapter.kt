/*
 * Binds channel entries into list rows, each showing a rounded cover image, the channel name and
 * an update count, and opens the channel's article category screen when the row is tapped. The
 * row's more button does nothing on its own: it hands the bound model to whichever
 * ChannelClickListener was last set, so a host must call setClickListener before that button has
 * any effect.
 */
package com.selrazo.eceasy.ui.collection

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.ChannelModel
import com.selrazo.eceasy.ui.articlecategory.ArticleCategoryThirdActivity
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.imagedisplay.ImageLoader

class ChannelAdapter(context: Context) : BaseRecyclerAdapter<ChannelModel>(context) {

    /**
     * Null until setClickListener is called, and a null listener makes the more button silently do
     * nothing.
     */
    private var clickListener: ChannelClickListener? = null

    fun setClickListener(listener: ChannelClickListener?) { clickListener = listener }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_article_channel
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ChannelModel) {
        val tvName = holder.getTextView(R.id.tv_name)
        val imgDetail = holder.getImageView(R.id.img_detail)
        val imgMore = holder.getImageView(R.id.imgBtn_more)
        val tvUpdate = holder.getTextView(R.id.tv_update)
        holder.findView<LinearLayout>(R.id.ll_content)

        ImageLoader.loadRoundedImage(
            itemData.channelImage, imgDetail, 4,
            R.drawable.ic_default_article
        )
        tvName.text = itemData.channelName
        // Counts above 999 are capped for display, so 1500 is shown through sum_update as "999+",
        // while 42 goes through sum_update_num as the number itself.
        if (itemData.updateNum > 999) {
            tvUpdate.text = context.getString(R.string.sum_update, "999+")
        } else {
            tvUpdate.text = context.getString(R.string.sum_update_num, itemData.updateNum)
        }
        imgMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickListener?.onMoreClick(itemData)
            }
        })
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ArticleCategoryThirdActivity.start(
                    context,
                    itemData.channelId,
                    itemData.channelName
                )
            }
        })
    }

    interface ChannelClickListener {
        fun onMoreClick(model: ChannelModel)
    }

}
