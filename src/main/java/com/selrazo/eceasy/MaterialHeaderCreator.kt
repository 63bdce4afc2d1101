/*
 * Default header factory for SmartRefreshLayout, registered in App. Each call ignores the layout
 * and builds a new MaterialHeader whose color scheme is the main_green resource.
 */
package com.selrazo.eceasy

import android.content.Context
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

internal object MaterialHeaderCreator : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
        val header = MaterialHeader(context)
        header.setColorSchemeResources(R.color.main_green)
        return header
    }
}
