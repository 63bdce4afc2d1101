/*
 * Called with the chosen date, or null when none is available.
 */
package com.selrazo.eceasy.widget.calendar

/**
 * 日期选择后回调
 */
interface DateSelectListener {
    fun onDateSelected(dateAttrs: DateAttrs?)
}
