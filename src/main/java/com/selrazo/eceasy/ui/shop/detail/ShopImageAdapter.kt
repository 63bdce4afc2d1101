/*
 * Shows a shop's image URLs as fixed-size square thumbnails, three across the screen, with an
 * overlay count on the third cell when more images exist. Tapping any thumbnail opens the image
 * browser on the whole list, starting at that position.
 */
package com.selrazo.eceasy.ui.shop.detail

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.selrazo.eceasy.R
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ImageBrowserHelper
import com.library.base.utils.ScreenUtils
import com.library.base.utils.imagedisplay.ImageLoader

class ShopImageAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
    var hostContext: Context? = context
        private set
    private val itemSize: Int

    init {
        // Screen width minus two 51dp and two 9dp gaps, split in three: if those convert to 153px
        // and 27px on a 1080px screen, (1080 - 306 - 54) / 3 = 240px.
        itemSize = ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(51f) * 2 - ScreenUtils.dpToPx(9f) * 2) / 3)
    }

    override fun onBindItem(helper: BaseRecyclerAdapter.BaseViewHolder, position: Int, binderData: String) {
        val layout = helper.findView<FrameLayout>(R.id.fl_image)
        val imgView = helper.getImageView(R.id.img)
        val tvMore = helper.getTextView(R.id.tv_more)

        layout.layoutParams.width = itemSize
        layout.layoutParams.height = itemSize

        if (TextUtils.isEmpty(binderData)) {
            imgView.visibility = View.GONE
        } else {
            imgView.visibility = View.VISIBLE
            ImageLoader.loadWithRadius(binderData, imgView, 8)
        }

        // Only the third cell (position 2) shows the remaining count, so five images make it read
        // +2.
        if (position == 2 && items.size > 3) {
            tvMore.visibility = View.VISIBLE
            tvMore.text = "+${items.size - 3}"
        } else {
            tvMore.visibility = View.GONE
        }

        helper.findView<View>(R.id.fl_image).setOnClickListener {
            ImageBrowserHelper.showImages(hostContext as Activity, ArrayList<Any>(items), position)
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_shop_image
    }

}
