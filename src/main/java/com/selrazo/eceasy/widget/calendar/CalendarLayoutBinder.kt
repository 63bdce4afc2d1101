/*
 * Links a CalendarViewLayout with listeners for date, time, period, toggle, click and month
 * changes, and with a default slot string. setView registers this binder on the layout. The date
 * and time listener setters then call their listener at once with the layout's current selection,
 * so setView should come first or those listeners receive null. setPeriods marks the period whose
 * prepare_slot matches prepareSlot before the list reaches the layout, so setPrepareSlot must come
 * before it. dataConfig is read through the layout each time it is used.
 */
package com.selrazo.eceasy.widget.calendar

import android.view.View
import com.selrazo.eceasy.model.BookPeriodModel

/**
 * 将日历和弹窗数据联通
 */
class CalendarLayoutBinder {

    var dateSelectListener: DateSelectListener? = null
        private set
    var timeSelectListener: TimeSelectListener? = null
        private set
    var periodClickListener: PeriodClickListener? = null
        private set
    var toggleListener: ToggleListener? = null
        private set
    var clickListener: View.OnClickListener? = null
        private set
    var monthChangeListener: MonthChangeListener? = null
        private set
    private var view: CalendarViewLayout? = null
    //设置默认选中时段
    var prepareSlot: String? = null
        private set

    //设置默认选中时间
    private fun markSelectedPeriodBySlot(timeList: List<BookPeriodModel>?) {
        if (timeList == null || timeList.isEmpty() || prepareSlot.isNullOrEmpty()) {
            return
        }
        var currentSelected: BookPeriodModel? = null
        var targetPeriod: BookPeriodModel? = null
        for (bookPeriodModel in timeList) {
            if (bookPeriodModel.isSelect){
                currentSelected = bookPeriodModel
                if (targetPeriod != null){
                    break
                }
            }
            // This is exact string equality, so a slot differing only in case or spacing does not
            // match.
            if (bookPeriodModel.prepare_slot == prepareSlot){
                targetPeriod = bookPeriodModel
                if (currentSelected != null){
                    break
                }
            }
        }
        if (targetPeriod != null){
            if (targetPeriod.isActive){
                targetPeriod.isSelect = true
                //取消当前选中，选中则替换
                if(currentSelected != null && currentSelected !== targetPeriod){
                    currentSelected.isSelect = false
                }
            }
        }
    }

    val dataConfig: CalendarDataConfig?
        get() = view?.getCalendarViewDataConfig()

    fun setView(view: CalendarViewLayout?): CalendarLayoutBinder {
        this.view = view
        view?.setLayoutDataConfig(this)
        return this
    }

    fun bindClickListener(listener: View.OnClickListener): CalendarLayoutBinder {
        // Goes straight to the layout and is not kept in clickListener, which only
        // setAppClickListener fills. If no view is set yet, the listener is dropped.
        view?.setConfirmClickListener(listener)
        return this
    }

    fun setMonthChangeListener(monthChangeListener: MonthChangeListener?): CalendarLayoutBinder {
        this.monthChangeListener = monthChangeListener
        return this
    }

    fun setDateSelectListener(dateSelectListener: DateSelectListener?): CalendarLayoutBinder {
        this.dateSelectListener = dateSelectListener
        dateSelectListener?.onDateSelected(this.dataConfig?.selectedDate)
        return this
    }

    fun setPeriodClickListener(periodClickListener: PeriodClickListener?): CalendarLayoutBinder {
        this.periodClickListener = periodClickListener
        return this
    }

    fun setTimeSelectListener(timeSelectListener: TimeSelectListener?): CalendarLayoutBinder {
        this.timeSelectListener = timeSelectListener
        timeSelectListener?.onTimeSelected(view?.getTimeSelectObj())
        return this
    }

    //设置默认选中时段
    fun setPrepareSlot(prepareSlot: String?): CalendarLayoutBinder {
        this.prepareSlot = prepareSlot
        return this
    }

    fun setPeriods(bookPeriodModelList: List<BookPeriodModel>?): CalendarLayoutBinder {
        //设置默认选中时间
        markSelectedPeriodBySlot(bookPeriodModelList)
        // The layout receives the same list whose flags were just changed in place.
        view?.setPeriodList(bookPeriodModelList)
        return this
    }

    fun setSelectedTime(selectStr: String?): CalendarLayoutBinder {
        view?.setTipText(selectStr)
        return this
    }

    fun setAppClickListener(clickListener: View.OnClickListener?): CalendarLayoutBinder {
        this.clickListener = clickListener
        return this
    }
}
