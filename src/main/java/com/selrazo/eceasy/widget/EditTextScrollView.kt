/*
 * An EditText that, on down and move events, asks its parent chain not to intercept the touch.
 * Dragging inside the field then scrolls its text rather than an enclosing scroll container.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

class EditTextScrollView : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 可滚动
     */

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Up and cancel events are passed on without the request.
        if (ev?.action == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == ev?.action) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }

}
