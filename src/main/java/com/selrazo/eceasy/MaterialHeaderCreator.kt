package com.selrazo.eceasy

import android.content.Context
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.a.b
import com.scwang.smartrefresh.layout.a.g_2
import com.scwang.smartrefresh.layout.a.j

/**
 * Set as SmartRefreshLayout's default header creator; passes R.color.main_green to each new
 * MaterialHeader.
 */
internal object MaterialHeaderCreator : b {
    override fun a(context: Context, layout: j): g_2 {
        val header = MaterialHeader(context)
        header.s(R.color.main_green)
        return header
    }
}
