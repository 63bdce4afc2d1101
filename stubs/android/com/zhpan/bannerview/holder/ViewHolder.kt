// Stand-in for BannerViewPager (com.zhpan.bannerview), not the real library: one banner page's binder.
package com.zhpan.bannerview.holder

import android.view.View

interface ViewHolder<T> {
    fun getLayoutId(): Int

    fun onBind(itemView: View?, data: T?, position: Int, size: Int)
}
