/*
 * A custom View with two thumbs on a horizontal track. Values map to x positions through xOf and
 * back through valueAt over the padded track, minus a thumb radius at each end. setProgress sets
 * both thumbs from code and reports with isFromUser false. A touch picks a thumb on down, moves it
 * on each move and releases it on up or cancel, telling the listener at each step. Both paths keep
 * min ≤ left ≤ right ≤ max.
 */
package com.library.base.widget.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.library.base.R

/**
 * A seek bar with two thumbs choosing a range between rsb_min and rsb_max (0..100 unless set).
 * The left value never passes the right one.
 */
class RangeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Fixed at construction from the attributes; every mapping between values and positions uses
     * them.
     */
    private val min: Float
    private val max: Float
    private var leftValue: Float
    private var rightValue: Float
    private var listener: OnRangeChangedListener? = null
    /** The thumb being dragged: true = left, false = right, null = none. */
    private var draggingLeft: Boolean? = null
    private val density = resources.displayMetrics.density
    /**
     * Thumbs are 10 dp in radius, so on a density of 2 they are 20 px, and the view is 40 px tall
     * plus padding.
     */
    private val thumbRadius = 10 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 3 * density }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 3 * density }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val thumbBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar)
        min = typedArray.getFloat(R.styleable.RangeSeekBar_rsb_min, 0f)
        max = typedArray.getFloat(R.styleable.RangeSeekBar_rsb_max, 100f)
        progressPaint.color = typedArray.getColor(R.styleable.RangeSeekBar_rsb_progress_color,
            ContextCompat.getColor(context, R.color.base_widgets_tab_selected))
        trackPaint.color = typedArray.getColor(R.styleable.RangeSeekBar_rsb_track_color,
            ContextCompat.getColor(context, R.color.base_widgets_line))
        typedArray.recycle()
        thumbBorderPaint.color = progressPaint.color
        leftValue = min
        rightValue = max
    }

    fun setOnRangeChangedListener(listener: OnRangeChangedListener?) {
        this.listener = listener
    }

    /**
     * Sets both thumbs, each kept within min..max and left not above right, and reports the range
     * with isFromUser false.
     */
    fun setProgress(leftValue: Float, rightValue: Float) {
        this.leftValue = leftValue.coerceIn(min, max)
        // Right is clamped against the already clamped left, so setProgress(70, 30) with 0..100
        // gives left 70 and right 70.
        this.rightValue = rightValue.coerceIn(this.leftValue, max)
        invalidate()
        listener?.onRangeChanged(this, this.leftValue, this.rightValue, false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The wanted height fits one thumb diameter plus padding. resolveSize lets an exact or
        // smaller parent limit override it.
        val height = (thumbRadius * 2 + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec))
    }

    /**
     * The track starts one thumb radius in, so a thumb at min is drawn fully inside the padding
     * edge.
     */
    private val trackStart get() = paddingLeft + thumbRadius
    /**
     * Held at least 1 so the mappings never divide by zero while the view has no width yet.
     */
    private val trackWidth get() = (width - paddingLeft - paddingRight - 2 * thumbRadius).coerceAtLeast(1f)

    /**
     * Linear mapping. With min 0, max 100, trackStart 30 and trackWidth 200, the value 50 sits at
     * x 130.
     */
    private fun xOf(value: Float) = trackStart + (value - min) / (max - min) * trackWidth

    /**
     * Inverse of xOf. A touch outside the track is clamped, so x 10 in the example gives 0 and x
     * 300 gives 100.
     */
    private fun valueAt(x: Float) = (min + (x - trackStart) / trackWidth * (max - min)).coerceIn(min, max)

    override fun onDraw(canvas: Canvas) {
        // The vertical centre of the padded area, where the track and both thumbs are drawn.
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val left = xOf(leftValue)
        val right = xOf(rightValue)
        canvas.drawLine(trackStart, cy, trackStart + trackWidth, cy, trackPaint)
        canvas.drawLine(left, cy, right, cy, progressPaint)
        for (x in floatArrayOf(left, right)) {
            // The fill and the border share one radius, shrunk by the border width so the ring
            // stays within thumbRadius.
            canvas.drawCircle(x, cy, thumbRadius - thumbBorderPaint.strokeWidth, thumbPaint)
            canvas.drawCircle(x, cy, thumbRadius - thumbBorderPaint.strokeWidth, thumbBorderPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearer thumb is taken; on a tie (both at one spot) the side the finger is on.
                val toLeft = Math.abs(event.x - xOf(leftValue))
                val toRight = Math.abs(event.x - xOf(rightValue))
                // With both thumbs at x 130, a touch at 120 takes the left one and a touch at 140
                // takes the right one; otherwise the smaller distance wins.
                val isLeft = if (toLeft == toRight) event.x < xOf(leftValue) else toLeft < toRight
                draggingLeft = isLeft
                // Stops a scrolling parent from taking the gesture while a thumb is dragged.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this, isLeft)
                // The thumb jumps to the finger on down, so a tap alone moves it.
                moveThumb(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveThumb(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Stop is reported only when a drag was started; an up without a down that set
                // draggingLeft is ignored.
                if (draggingLeft != null) {
                    moveThumb(event.x)
                    draggingLeft = null
                    listener?.onStopTrackingTouch(this, leftValue, rightValue, true)
                }
            }
        }
        // Every event is claimed while enabled, so the view keeps receiving the rest of the
        // gesture.
        return true
    }

    private fun moveThumb(x: Float) {
        // With no thumb chosen, nothing moves and nothing is reported.
        val isLeft = draggingLeft ?: return
        val value = valueAt(x)
        // A thumb stops where it meets the other thumb. Dragging left past right leaves both at
        // the same value rather than swapping.
        if (isLeft) leftValue = value.coerceAtMost(rightValue) else rightValue = value.coerceAtLeast(leftValue)
        invalidate()
        listener?.onRangeChanged(this, leftValue, rightValue, true)
    }
}
