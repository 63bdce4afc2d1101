/*
 * Draws one loading bitmap rotated about its own centre and keeps turning it while refreshing.
 * start sets the flag and triggers a draw. Each onDraw then draws the current angle, advances it
 * by rotationStep and posts the next redraw, so the loop runs by itself until stop clears the
 * flag. Measurement follows the bitmap's pixel size.
 */
package com.library.base.widget.refresh

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.library.base.R

class RotationLoadingView : View {
    private var bitmap: Bitmap? = null
    private var drawFilter: PaintFlagsDrawFilter? = null
    private val rotationStep = 10
    private val matrix = Matrix()
    /**
     * Must be assigned before loadBitmap runs, since that is where the drawable is looked up.
     */
    var mContext: Context
    private var rotationAngle: Int = 0
    private var refreshing = false
    private var bitmapWidth = 0
    private var bitmapHeight = 0

//    顺逆时针
    private val clockwise = true


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        loadBitmap()
    }


    /**
     * Requires the drawable to be a BitmapDrawable. If it resolves to null, bitmap stays null and
     * onDraw returns without drawing.
     */
    private fun loadBitmap() {
        drawFilter =
            PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        bitmap = (ContextCompat.getDrawable(mContext, R.drawable.ico_loading_blue)
                as BitmapDrawable?).let { res -> res?.bitmap }
        invalidate()
    }

    fun start() {
        refreshing = true
        invalidate()
    }

    /**
     * No redraw is requested here. The already posted frame draws once more, sees the flag cleared
     * and posts no further frame.
     */
    fun stop() {
        refreshing = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Copied locally, so after a reload below this frame still holds the recycled bitmap. The
        // new one is drawn on the next frame, which loadBitmap's invalidate schedules.
        val bitmap = this.bitmap ?: return
        if (bitmap.isRecycled && refreshing) {
            loadBitmap()
        }
        if (!bitmap.isRecycled) {
            matrix.setRotate(rotationAngle.toFloat(), bitmap.width.toFloat() / 2,
                bitmap.height.toFloat() / 2)
            canvas.drawFilter = drawFilter
            canvas.drawBitmap(bitmap, matrix, null)
            //如果刷新位为true，旋转角度
            if (refreshing) {
                // Counts 0, 10, …, 350, 360, then back to 0 because 370 exceeds 360.
                rotationAngle =
                    if (rotationAngle + rotationStep > 360) 0 else rotationAngle + rotationStep
                rotationAngle = if (clockwise) rotationAngle else -rotationAngle
                postInvalidate()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bitmapWidth = bitmap?.width ?: 0
        bitmapHeight = bitmap?.height ?: 0
        // Reports the bitmap's size regardless of the parent's specs. With no bitmap the view is 0
        // by 0.
        setMeasuredDimension(bitmapWidth, bitmapHeight)
    }
}
