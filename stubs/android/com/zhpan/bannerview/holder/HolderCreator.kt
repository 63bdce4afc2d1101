// Stand-in for BannerViewPager (com.zhpan.bannerview), not the real library: makes one ViewHolder per page.
package com.zhpan.bannerview.holder

interface HolderCreator<out VH> {
    fun createViewHolder(): VH
}
