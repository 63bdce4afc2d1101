package com.selrazo.eceasy.base

import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Posted by showListData to call finishLoadMoreWithNoMoreData() on the layout after 500 ms.
 */
internal class BaseVmActivityFinishRunnable(private val refreshLayout: SmartRefreshLayout?) : Runnable {
    override fun run() {
        refreshLayout?.finishLoadMoreWithNoMoreData()
    }
}
