/*
 * ViewPager that catches an IllegalArgumentException thrown while intercepting or handling a touch
 * event and reports that event as not handled, so the exception does not propagate.
 */
package com.ixlera.touch

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class TouchViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(
        context, attributeSet
    )

    // 捕获触摸事件，拦截viewpager和子view同事出现错误
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // Returning false leaves the touch to the child views, as if the pager had not
            // intercepted it.
            return false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            return false
        }
    }
}
