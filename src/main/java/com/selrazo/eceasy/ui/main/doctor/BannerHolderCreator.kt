/*
 * Supplies the banner view pager with a fresh HomeBannerHolder each time it asks for one.
 */
package com.selrazo.eceasy.ui.main.doctor

import com.selrazo.eceasy.banner.HomeBannerHolder

object BannerHolderCreator : com.zhpan.bannerview.holder.HolderCreator<HomeBannerHolder?> {
    override fun createViewHolder(): HomeBannerHolder {
        return HomeBannerHolder()
    }
}
