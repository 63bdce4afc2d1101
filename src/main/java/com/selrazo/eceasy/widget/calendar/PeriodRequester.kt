/*
 * Contract for loading the time periods for a given date and for dropping pending period requests.
 */
package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.model.ListBookPeriodModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * 获取日历弹窗时间
 */
interface PeriodRequester {
    fun queryPeriods(date: String?, callback: ApiCallback<WrapModel<ListBookPeriodModel>>?)
    fun clearPeriodRequests()
}
