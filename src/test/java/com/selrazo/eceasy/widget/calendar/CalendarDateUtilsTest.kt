/*
 * Checks CalendarDateUtils on four jobs: parsing a date into DateAttrs with a zero-based month and
 * a week index, and building a booking calendar padded to whole weeks. It also covers splitting
 * days into rows of seven and reading the leading part and hour of a time range. day builds a
 * CalendarDateModel from a date string and an inWork flag, and in these tests 1 marks a working
 * day.
 */
package com.selrazo.eceasy.widget.calendar

import android.app.Application
import com.selrazo.eceasy.model.CalendarDateModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarDateUtilsTest {

    private fun day(date: String, inWork: Int) = CalendarDateModel().apply {
        setDate(date)
        setInWork(inWork)
    }

    @Test
    fun dates_parse_and_format_with_zero_based_months() {
        val attrs = CalendarDateUtils.parseDate("2024-03-05")!!
        // 2024-03-05 gives month 2 because months count from zero, and week index 3 for a Tuesday
        // in a count where Sunday is 1.
        assertEquals(listOf(2024, 2, 5, 3), listOf(attrs.year, attrs.month, attrs.day, attrs.weekIndex))
        assertEquals("2024-03-05", CalendarDateUtils.formatDate(attrs))
        assertNull(CalendarDateUtils.formatDate(null))
    }

    @Test
    fun booking_days_are_padded_to_whole_weeks_and_only_the_first_working_day_is_selected() {
        // Tue 2024-03-05 .. Thu 2024-03-07: Sun/Mon in front and Fri/Sat after are padding.
        val dates = CalendarDateUtils.buildCalendarDates(
            listOf(day("2024-03-05", 0), day("2024-03-06", 1), day("2024-03-07", 1)))!!
        // Days 3 to 9 form one week from Sunday to Saturday, and the expected lists below run in
        // that order, so their fourth and fifth entries are the 6th and the 7th.
        assertEquals((3..9).toList(), dates.map { it.day })
        assertEquals(listOf(true, true, false, false, false, true, true), dates.map { it.isValidDate })
        assertEquals(listOf(false, false, false, true, true, false, false), dates.map { it.isActive })
        assertEquals(listOf(6), dates.filter { it.isSelected }.map { it.day })
        assertEquals(listOf(7), CalendarDateUtils.splitIntoWeeks(dates).map { it.size })

        // A list with no day whose inWork is 1, or with no days at all, gives null rather than an
        // empty calendar.
        assertNull(CalendarDateUtils.buildCalendarDates(listOf(day("2024-03-05", 0))))
        assertNull(CalendarDateUtils.buildCalendarDates(emptyList()))
    }

    @Test
    fun weeks_split_into_rows_of_seven_keeping_a_short_last_row() {
        val days = (1..9).map { DateAttrs(2024, 2, it, 1) }
        // Nine days give a full row of seven and a last row of two; null gives no rows.
        assertEquals(listOf(7, 2), CalendarDateUtils.splitIntoWeeks(days).map { it.size })
        assertEquals(0, CalendarDateUtils.splitIntoWeeks(null).size)
    }

    @Test
    fun time_ranges_give_their_leading_part_and_hour() {
        assertEquals("09:00", CalendarDateUtils.firstColonSegment("09:00~10:00"))
        // "09:00~10:00" gives "09:00", while "8~10", which has no colon, comes back whole.
        assertEquals("8~10", CalendarDateUtils.firstColonSegment("8~10"))
        assertEquals(9, CalendarDateUtils.parseLeadingInt("09:00~10:00", -1))
        assertEquals(8, CalendarDateUtils.parseLeadingInt("8~10", -1))
        assertEquals(14, CalendarDateUtils.parseLeadingInt("14:30", -1))
        // The hour is the digits before a colon or a tilde: "09:00~10:00" gives 9 and "8~10" gives
        // 8, while "9" with nothing after it and "am~pm" fall back to the default of -1.
        assertEquals(-1, CalendarDateUtils.parseLeadingInt("9", -1))
        assertEquals(-1, CalendarDateUtils.parseLeadingInt("am~pm", -1))
    }
}
