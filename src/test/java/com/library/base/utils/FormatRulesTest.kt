/*
 * Pins down the formatting helpers: numbers with at most two decimals, second-based timestamps
 * rendered in UTC, date reformatting with fallbacks, and e-mail checks.
 */
package com.library.base.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.TimeZone

class FormatRulesTest {
  /**
   * Saved before the test changes the default zone, so restore() can put the JVM default back for
   * later tests.
   */
  private val zone = TimeZone.getDefault()

  @Before fun utc() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
  @After fun restore() = TimeZone.setDefault(zone)

  @Test fun numbers_keep_at_most_two_decimals_and_bad_input_counts_as_zero() {
    assertEquals("2.5", 2.50.formatTwoDecimals())
    assertEquals("3", 3.formatTwoDecimals())
    // 1.235 rounds up to 1.24, and text that is not a number gives 0.
    assertEquals("1.24", NumberFormatUtils.formatString("1.235"))
    assertEquals("0", NumberFormatUtils.formatString("abc"))
    assertEquals("3.0", NumberFormatUtils.formatOneDecimal(3.0))
  }

  @Test fun dates_format_from_seconds_and_reformat_with_fallbacks() {
    // 1614816000 s is 2021-03-04 00:00 UTC. Adding 30600 s, which is 8 h 30 min, gives 1614846600,
    // shown as 08:30.
    assertEquals("2021-03-04", DateFormatUtils.formatDate(1614816000))
    assertEquals("2021-03-04 08:30", DateFormatUtils.formatDateTime(1614846600))
    assertEquals("2021年03月04日", DateFormatUtils.formatChineseDate("2021-03-04"))
    assertEquals("1970-01-01", DateFormatUtils.reformatDate(null, "yyyy"))
    assertEquals("not a date", DateFormatUtils.reformatDate("not a date", "yyyy"))
    assertEquals(0L, DateFormatUtils.parseTime("x", "yyyy-MM-dd"))
    // 2020 is a leap year, so the month end of February is the 29th.
    assertEquals("2020-02-29", DateFormatUtils.getMonthEnd("2020-02-10", "yyyy-MM-dd"))
    assertEquals("2020-02-01", DateFormatUtils.getMonthStart("2020-02-10", "yyyy-MM-dd"))
  }

  @Test fun email_needs_a_name_a_domain_and_a_suffix() {
    assertTrue(ValidateUtils.isEmail("a.b@mail.example.com"))
    assertTrue(ValidateUtils.isEmail(" user@site.hk "))
    assertFalse(ValidateUtils.isEmail("user@site"))
    assertFalse(ValidateUtils.isEmail("user site@x.com"))
    assertFalse(ValidateUtils.isEmail(null))
  }
}
