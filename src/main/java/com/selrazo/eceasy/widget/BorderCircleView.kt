/*
 * Draws a filled circle centred on each vertical edge and a dashed line between them. Sizes come
 * from the view's height on every size change, and only the inner half of each circle lands inside
 * the bounds.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class BorderCircleView : View {
    private var radius = 0f
    private var width = 0
    val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val dotLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int) : super(context, attrs, defStyleRes) {

        mPaint.isDither = true
        mPaint.color = Color.parseColor("#f6f7fb")
        mPaint.style = Paint.Style.FILL

        dotLinePaint.isDither = true
        dotLinePaint.color = Color.parseColor("#f4f4f4")
        dotLinePaint.style = Paint.Style.STROKE
        dotLinePaint.strokeWidth = 4.0f
        // Dashes are 8px long with 4px gaps.
        dotLinePaint.pathEffect = DashPathEffect(floatArrayOf(8f, 4f), 0f)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.drawCircle(0F, radius, radius, mPaint)
        canvas?.drawCircle(width.toFloat(), radius, radius, mPaint)
        // Example: a 200x20 view gives radius 10 and circles reaching x=10 and x=190. The line
        // runs from 20 to 180, leaving a gap beside each circle.
        canvas?.drawLine(0F + 2 * radius, radius, width - 2 * radius, radius, dotLinePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        width = w
        radius = h.toFloat() / 2
    }
}
