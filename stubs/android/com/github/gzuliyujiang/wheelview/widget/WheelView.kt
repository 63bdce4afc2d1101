// Stand-in for WheelView (com.github.gzuliyujiang.wheelview), not the real library: a vertical list that
// shows five rows around the selected one; dragging scrolls it, and on release it settles on the nearest
// row and reports that index through onWheelSelected.
package com.github.gzuliyujiang.wheelview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import kotlin.math.roundToInt

class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var data: List<*> = emptyList<Any>()
    private var listener: OnWheelChangedListener? = null
    private val itemHeight = 44 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16 * resources.displayMetrics.density
    }
    /** Scroll position in pixels: index * itemHeight. */
    private var scrollOffset = 0f
    private var lastY = 0f

    private var currentPosition = 0

    fun setData(data: List<*>?) {
        this.data = data ?: emptyList<Any>()
        setDefaultPosition(0)
    }

    fun setDefaultPosition(position: Int) {
        currentPosition = position.coerceIn(0, (data.size - 1).coerceAtLeast(0))
        scrollOffset = currentPosition * itemHeight
        invalidate()
    }

    fun setOnWheelChangedListener(listener: OnWheelChangedListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (itemHeight * VISIBLE).toInt())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onWheelScrollStateChanged(this, SCROLL_STATE_DRAGGING)
            }
            MotionEvent.ACTION_MOVE -> {
                val max = (data.size - 1).coerceAtLeast(0) * itemHeight
                scrollOffset = (scrollOffset + lastY - event.y).coerceIn(0f, max)
                lastY = event.y
                listener?.onWheelScrolled(this, scrollOffset.toInt())
                invalidate()
            }
            // On release this stub jumps straight to the nearest row with no fling, unlike the
            // library's WheelView, which keeps scrolling at the release speed before it settles.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A tap above or below the middle row moves one row that way.
                if (event.eventTime - event.downTime < 200 && data.isNotEmpty()) {
                    val rowsAway = ((event.y - height / 2f) / itemHeight).roundToInt()
                    scrollOffset = ((currentPosition + rowsAway).coerceIn(0, data.size - 1)) * itemHeight
                }
                settle()
            }
        }
        return true
    }

    private fun settle() {
        listener?.onWheelScrollStateChanged(this, SCROLL_STATE_IDLE)
        if (data.isEmpty()) return
        currentPosition = (scrollOffset / itemHeight).roundToInt().coerceIn(0, data.size - 1)
        scrollOffset = currentPosition * itemHeight
        invalidate()
        listener?.onWheelSelected(this, currentPosition)
    }

    override fun onDraw(canvas: Canvas) {
        val centre = height / 2f
        paint.color = Color.parseColor("#E5E5E5")
        canvas.drawLine(0f, centre - itemHeight / 2, width.toFloat(), centre - itemHeight / 2, paint)
        canvas.drawLine(0f, centre + itemHeight / 2, width.toFloat(), centre + itemHeight / 2, paint)
        data.forEachIndexed { index, item ->
            val y = centre + index * itemHeight - scrollOffset
            if (y < -itemHeight || y > height + itemHeight) return@forEachIndexed
            val selected = (y - centre).let { it > -itemHeight / 2 && it <= itemHeight / 2 }
            paint.color = if (selected) Color.parseColor("#333333") else Color.parseColor("#999999")
            canvas.drawText(item.toString(), width / 2f, y - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_DRAGGING = 1
        private const val VISIBLE = 5
    }
}
