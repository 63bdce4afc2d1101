/*
 * Called with the chosen period, or null when none is available.
 */
package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.model.BookPeriodModel

/**
 * 时间选择回调
 */
interface TimeSelectListener {
    fun onTimeSelected(bookPeriodModel: BookPeriodModel?)
}
