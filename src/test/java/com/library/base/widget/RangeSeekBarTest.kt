/*
 * Drives RangeSeekBar with raw touch events and a programmatic setProgress, then checks the exact
 * order of the listener calls.
 */
package com.library.base.widget

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.library.base.widget.seekbar.OnRangeChangedListener
import com.library.base.widget.seekbar.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RangeSeekBarTest {

    /** A drag moves the nearer thumb and reports the range; setProgress keeps left <= right. */
    @Test
    fun reportsTheRangeToTheListener() {
        // Measured and laid out at 1000 by 100 px, so touch x coordinates fall on a known track
        // width.
        val bar = RangeSeekBar(RuntimeEnvironment.getApplication())
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 1000, 100)
        val events = ArrayList<String>()
        bar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, min: Float, max: Float, isFromUser: Boolean) {
                events.add("range ${min.toInt()}-${max.toInt()} $isFromUser")
            }
            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) { events.add("start $isLeft") }
            override fun onStopTrackingTouch(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                events.add("stop ${leftValue.toInt()}-${rightValue.toInt()}")
            }
        })

        // mid is 500 px, half of the 1000 px width.
        val mid = (bar.width / 2).toFloat()
        // ACTION_DOWN at 990 px picks the right thumb (start false) and reports 0-100. ACTION_UP
        // at 500 px moves that thumb to 50 and ends tracking with stop 0-50, all marked as user
        // input.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 990f, MotionEvent.ACTION_UP to mid)) {
            bar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50f, 0))
        }
        // The left value of 80 is above the right value of 30, and the expected callback is range
        // 80-80 with isFromUser false.
        bar.setProgress(80f, 30f)

        assertEquals(listOf("start false", "range 0-100 true", "range 0-50 true", "stop 0-50", "range 80-80 false"), events)
    }
}
