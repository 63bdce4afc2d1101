/*
 * Formats second-based values for display. formatRelativeTime treats its input as a Unix timestamp
 * in seconds and picks minutes, hours or a full date by age. formatDuration renders a length in
 * seconds as hours-minutes-seconds or minutes-seconds. Null input gives an empty string in both.
 */
package com.selrazo.eceasy.util

import android.content.Context
import com.selrazo.eceasy.R
import com.library.base.app.AppGlobals
import com.library.base.utils.DateFormatUtils

object TimeUtils {

    private const val SECONDS_PER_HOUR = 60 * 60

    private const val SECONDS_PER_DAY = 24 * 60 * 60


    fun formatRelativeTime(time: Int?): String {
        return if (time != null) {
            // This is elapsed seconds, e.g. 7300 seconds old gives 7300 / 3600 = 2 in the hour
            // branch. A future timestamp gives a negative value, which falls into the minute
            // branch.
            val timeMillis = System.currentTimeMillis() / 1000 - time
            if (timeMillis < SECONDS_PER_HOUR) {
                AppGlobals.context.getString(R.string.minute_before, timeMillis / 60)
            } else if (timeMillis < SECONDS_PER_DAY) {
                AppGlobals.context.getString(R.string.label_hour_ago, timeMillis / 3600)
            } else {
                DateFormatUtils.formatDate(time)
            }
        } else {
            ""
        }
    }

    fun formatDuration(context: Context, time: Int?): String {
        return if (time != null) {
            // The test is strict, so exactly 3600 uses the minute form as 60 and 0. A value of
            // 3725 gives 1, 2 and 5.
            if (time > 3600) {
                context.getString(
                    R.string.label_time_format_hms,
                    time / 3600,
                    (time % 3600) / 60,
                    time % 60
                )
            } else {
                context.getString(
                    R.string.label_time_format_ms,
                    time / 60,
                    time % 60
                )
            }
        } else {
            ""
        }
    }
}
