/*
 * Binds each banner entry into an item_home_banner row, loading its image behind a gradient
 * placeholder and setting its title, and records the container's height once after a row has been
 * laid out.
 */
package com.selrazo.eceasy.ui.main.massage

import android.content.Context
import android.widget.RelativeLayout
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.HomeBannerItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.imagedisplay.ImageLoader

class BannerAdapter(context: Context) : BaseRecyclerAdapter<HomeBannerItemModel>(context) {

    /**
     * Stays 0 until a posted measurement stores a non-zero height, and while it is 0 every bind
     * posts another measurement.
     */
    private var bannerHeight = 0

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_home_banner
    }

    override fun onBindItem(
        holder: BaseViewHolder,
        position: Int,
        itemData: HomeBannerItemModel
    ) {
        val bannerContainer = holder.findView<RelativeLayout>(R.id.imageContainer)
        val bannerIcon = holder.getImageView(R.id.imageView)
        val bannerTitleTextView = holder.getTextView(R.id.titleTextView)
        ImageLoader.loadImageWithPlaceholder(
            itemData.image_url,
            bannerIcon,
            R.drawable.gradient_main_background
        )
        bannerTitleTextView.text = itemData.title
        if (bannerHeight == 0) {
            // Posting defers the read until after layout, when measuredHeight has been set.
            bannerContainer.post {
                bannerHeight = bannerContainer.measuredHeight
            }
        }
    }
}
