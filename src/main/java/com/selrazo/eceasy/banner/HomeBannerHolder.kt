/*
 * Binds one home banner page for the banner view library. The holder supplies item_home_banner as
 * its layout, and onBind passes the model's image_url and the iv_image view to
 * ImageLoader.loadBanner.
 */
package com.selrazo.eceasy.banner

import android.view.View
import android.widget.ImageView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.HomeBannerItemModel
import com.library.base.utils.imagedisplay.ImageLoader
import com.zhpan.bannerview.holder.ViewHolder

class HomeBannerHolder : ViewHolder<HomeBannerItemModel> {

    override fun getLayoutId(): Int {
        return R.layout.item_home_banner
    }


    override fun onBind(view: View?, model: HomeBannerItemModel?, position: Int, size: Int) {
        val image = view?.findViewById<ImageView>(R.id.iv_image)
        ImageLoader.loadBanner(
            model?.image_url,
            image
        )

    }

}
