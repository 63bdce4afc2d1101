/*
 * Converts between plain dates and Calendar objects or field arrays. Each Calendar starts from
 * Calendar.getInstance, so it uses the default time zone and keeps the current time of day.
 */
package com.selrazo.eceasy.widget.calendar

import java.util.Calendar

class CalendarDateUtils2 {

    companion object helper {

        /**
         * 传入year、month、day，获得对应的Calendar对象
         * @param year int
         * @param month int
         * @param day int
         * @return Calendar
         */
        fun createCalendar(year: Int, month: Int, day: Int, offsetDays: Int): Calendar {
            val cl = Calendar.getInstance()
            cl.set(Calendar.YEAR, year)
            // Months are zero-based. month % 12 turns 12 into 0, which is January of the same
            // year, so no year is carried over.
            cl.set(Calendar.MONTH, month % 12)     // Java月份从0开始计数
            cl.set(Calendar.DAY_OF_MONTH, day)  // 日
            // The offset is added as whole 24-hour blocks. For example, -1 subtracts 86,400,000
            // ms, so across a daylight-saving change the hour of day can shift.
            cl.timeInMillis = cl.timeInMillis + offsetDays * 86400000L  // 加减n天
            return cl
        }

        /**
         * 获取某个时间对应的日期field
         */
        fun getDateFieldsAt(timeInMills: Long): IntArray {
            val cl = Calendar.getInstance()
            cl.timeInMillis = timeInMills
            return getDateFields(cl)
        }

        /**
         * 获取某个日历对应的具体field（年、月、日、星期）
         */
        fun getDateFields(calendar: Calendar): IntArray {
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // Returned as year, zero-based month, day of month, then day of week, where Calendar
            // counts Sunday as 1.
            return intArrayOf(year, month, day, dayOfWeek)
        }
    }
}
