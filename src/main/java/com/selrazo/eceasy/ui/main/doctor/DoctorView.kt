/*
 * Callbacks for the doctor screen, which receives a paged doctor search and home banners with icon
 * entries.
 */
package com.selrazo.eceasy.ui.main.doctor

import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.HomeBannerItemModel
import com.library.base.base.LoadingView

interface DoctorView : LoadingView {
    /**
     * total is the server's overall count, while list holds only the current page and may be null.
     */
    fun showDoctors(total: Int, list: MutableList<out DoctorItemModel>?)
    fun showHomeBanners(bannerList: MutableList<out HomeBannerItemModel>?, iconsList: MutableList<out HomeBannerItemModel>?)
}
