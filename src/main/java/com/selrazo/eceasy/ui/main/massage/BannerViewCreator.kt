/*
 * Makes a new HomeBannerHolder for the banner pager on each createViewHolder call; MassageFragment
 * passes the shared companion instance to setHolderCreator.
 */
package com.selrazo.eceasy.ui.main.massage

import com.selrazo.eceasy.banner.HomeBannerHolder
import com.zhpan.bannerview.holder.HolderCreator
import com.zhpan.bannerview.holder.ViewHolder

internal class BannerViewCreator<VH : ViewHolder<Any>?> : HolderCreator<HomeBannerHolder> {

    override fun createViewHolder(): HomeBannerHolder {
        return HomeBannerHolder()
    }

    companion object {

        val creator = BannerViewCreator<ViewHolder<Any>?>()
    }
}
