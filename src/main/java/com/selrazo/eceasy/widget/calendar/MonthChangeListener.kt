/*
 * Called with the index of the month the calendar moved to.
 */
package com.selrazo.eceasy.widget.calendar

/**
 * 月份切换监听器
 */
interface MonthChangeListener {
    fun onMonthChanged(curMonthIndex: Int)
}
