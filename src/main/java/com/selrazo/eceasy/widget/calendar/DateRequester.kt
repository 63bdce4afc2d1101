/*
 * Contract for loading the calendar's dates through a callback and for dropping any date requests
 * still pending.
 */
package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.model.ListCalendarDateModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback

/**
 * 日期数据
 */
interface DateRequester {
    //获取日历日期
    fun queryCalendarDates(callback: ApiCallback<WrapModel<ListCalendarDateModel?>>?)
    fun clearDateRequests()
}
