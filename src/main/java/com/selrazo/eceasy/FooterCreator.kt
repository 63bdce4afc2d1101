/*
 * Default footer factory for SmartRefreshLayout, registered in App. Each call ignores the layout
 * and returns a new CustomFreshFooter built from the given context.
 */
package com.selrazo.eceasy

import android.content.Context
import com.library.base.widget.refresh.CustomFreshFooter
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout

internal object FooterCreator : DefaultRefreshFooterCreator {
    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        return CustomFreshFooter(context)
    }
}
