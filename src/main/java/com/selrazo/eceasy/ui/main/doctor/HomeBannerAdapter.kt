/*
 * Binds icon entries (image and title) and measures the height of one rendered row once.
 * getTotalHeight combines that height with a four-per-row layout to give the space the grid needs.
 */
package com.selrazo.eceasy.ui.main.doctor

import android.content.Context
import android.widget.LinearLayout
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.HomeBannerItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.imagedisplay.ImageLoader

class HomeBannerAdapter(mContext: Context) : BaseRecyclerAdapter<HomeBannerItemModel>(mContext) {

    /**
     * Stays 0 until the first bound row has been laid out, so getTotalHeight returns 0 before
     * then.
     */
    private var itemHeight = 0

    override fun getItemLayoutId(viewType: Int) = R.layout.item_home_banner

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: HomeBannerItemModel) {
        val llRootView = holder.findView<LinearLayout>(R.id.ll_root_view)
        val imgIcons = holder.getImageView(R.id.img_icons)
        val tvTitleIcons = holder.getTextView(R.id.tv_title_icons)

        ImageLoader.loadImageWithPlaceholder(itemData.image_url, imgIcons, R.drawable.img_doctor)
        tvTitleIcons.text = itemData.title

        //获取实际高度
        if (itemHeight == 0) {
            // Measuring is deferred with post because the height is only known after layout.
            llRootView.post {
                itemHeight = llRootView.measuredHeight
            }
        }
    }

    fun getTotalHeight(): Int {
        //每行4个，行数向上取整
        val row = ((itemCount - 0.5) / 4 + 1).toInt()
        return itemHeight * row
    }

}
