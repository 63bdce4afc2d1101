/*
 * Holds listeners and a default date string for a CalendarView, and hands itself to that view.
 * Before a date list reaches the view, it moves the selected flag onto the entry matching that
 * string. Call setDateString before setDates, or no default is applied. Call setCalendarView
 * before setDates as well, because setDates only forwards the list to a view that is already set.
 * selectedDate is read back from the view and is null while no view is set.
 */
package com.selrazo.eceasy.widget.calendar

class CalendarDataConfig {
    var toggleListener: ToggleListener? = null
        private set
    var monthChangeListener: MonthChangeListener? = null
        private set
    var dateSelectListener: DateSelectListener? = null
        private set
    private var calendarView: CalendarView? = null
    //设置默认选中时间
    private var dateString: String? = null

    val selectedDate: DateAttrs?
        get() = if (calendarView == null) null else calendarView!!.getCurrentSelectedDateAttrs()

    /**
     * Makes one pass that remembers the selected entry and the entry with the same year, month and
     * day that has isActive true and isValidDate false, and stops once both are found. It then
     * clears the old flag and sets the new one. For example, if entry 3 is selected and entry 10
     * matches, entry 3 ends unselected and entry 10 selected. If the match is already the selected
     * entry, it stays selected.
     */
    private fun markSelectedFromDateString(dateAttrsList: List<DateAttrs>?) {
        //初始化选中时间
        if (dateAttrsList == null || dateAttrsList.isEmpty()
                || dateString == null || dateString!!.isEmpty()) {
            return
        }
        val dateTime = CalendarDateUtils.parseDateSafe(dateString)
        // A null parse result leaves the list untouched.
        if (dateTime == null) {
            return
        }
        var currentSelected: DateAttrs? = null
        var targetDate: DateAttrs? = null
        for (dateAttrs in dateAttrsList) {
            if (dateAttrs.isSelected) {
                currentSelected = dateAttrs
                if (targetDate != null) {
                    break
                }
            }
            if (dateAttrs.year == dateTime.year && dateAttrs.month == dateTime.month && dateAttrs.day == dateTime.day && dateAttrs.isActive && !dateAttrs.isValidDate) {
                targetDate = dateAttrs
                if (currentSelected != null) {
                    break
                }
            }
        }

        if (targetDate != null) {
            if (targetDate.isActive && !targetDate.isValidDate) {
                currentSelected?.isSelected = false
                targetDate.isSelected = true
            }
        }
    }

    fun setCalendarView(calendarView: CalendarView?): CalendarDataConfig {
        this.calendarView = calendarView
        // Hands this config to the view. A null view is stored, but nothing is linked.
        calendarView?.withDataConfig(this)
        return this
    }

    /**
     * The flags are changed on the caller's list elements in place, even when no view is set to
     * receive them.
     */
    fun setDates(dateAttrsList: List<DateAttrs>?): CalendarDataConfig {
        //设置默认选中时间
        markSelectedFromDateString(dateAttrsList)
        if (calendarView != null) {
            calendarView!!.setDates(dateAttrsList)
        }
        return this
    }

    fun setToggleListener(toggleListener: ToggleListener?): CalendarDataConfig {
        this.toggleListener = toggleListener
        return this
    }

    fun setMonthChangeListener(monthChangeListener: MonthChangeListener?): CalendarDataConfig {
        this.monthChangeListener = monthChangeListener
        return this
    }

    fun setDateSelectListener(dateSelectListener: DateSelectListener?): CalendarDataConfig {
        this.dateSelectListener = dateSelectListener
        return this
    }

    fun setDateString(dateString: String?): CalendarDataConfig {
        this.dateString = dateString
        return this
    }

}
