package com.selrazo.eceasy.widget

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

/**
 * Lets a multi-line [EditText] inside a ScrollView scroll its own text: while the text can still
 * move, the parents are asked not to take the gesture; at either end they get it back.
 */
class ScrollEditTouchListener(private val editText: EditText) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (editText.canScrollVertically(1) || editText.canScrollVertically(-1)) {
            v?.parent?.requestDisallowInterceptTouchEvent(true)
            if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                v?.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The touch still reaches the EditText (cursor, selection, its own scrolling).
        return false
    }
}
