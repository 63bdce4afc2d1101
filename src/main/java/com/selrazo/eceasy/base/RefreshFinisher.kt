/*
 * Runnable posted with a delay to end load-more on a refresh layout, marking no more data.
 */
package com.selrazo.eceasy.base

import com.scwang.smart.refresh.layout.SmartRefreshLayout

internal class RefreshFinisher(private val layout: SmartRefreshLayout?) : Runnable {
    override fun run() {
        layout?.finishLoadMoreWithNoMoreData()
    }
}
