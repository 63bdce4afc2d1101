package com.selrazo.eceasy

import android.content.Context
import com.library.base.widget.refresh.CustomFreshFooter
import com.scwang.smartrefresh.layout.a.a
import com.scwang.smartrefresh.layout.a.f_2
import com.scwang.smartrefresh.layout.a.j

/**
 * Set as SmartRefreshLayout's default footer; returns a new CustomFreshFooter each call.
 */
internal object FooterCreator : a {
    override fun a(context: Context, layout: j): f_2 {
        return CustomFreshFooter(context)
    }
}
