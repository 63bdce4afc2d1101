/*
 * Reports a tapped period with its view and the date it falls on.
 */
package com.selrazo.eceasy.widget.calendar

import android.view.View
import com.selrazo.eceasy.model.BookPeriodModel

/**
 * 选择日期和时间后回调
 */
interface PeriodClickListener {
    fun onPeriodClick(view: View?, dateAttrs: DateAttrs?, model: BookPeriodModel?)
}
