package com.library.base.widget.seekbar

/**
 * Told about the two thumbs of a RangeSeekBar: onRangeChanged on every change (isFromUser is
 * false for setProgress), and the start and end of a drag.
 */
interface OnRangeChangedListener {
    fun onRangeChanged(view: RangeSeekBar?, min: Float, max: Float, isFromUser: Boolean)

    fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean)

    fun onStopTrackingTouch(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean)
}
