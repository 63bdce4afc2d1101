// Stand-in for CalendarView (com.haibin.calendarview), not the real library: one calendar day.
package com.haibin.calendarview

class Calendar {
    var year = 0
    var month = 0
    var day = 0

    /** yyyyMMdd, the key of a scheme date. */
    override fun toString() = "%04d%02d%02d".format(year, month, day)
}
