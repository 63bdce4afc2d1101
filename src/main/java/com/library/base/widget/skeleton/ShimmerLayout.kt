/*
 * A FrameLayout that draws a moving band of colour over its children. startShimmer runs an endless
 * animator from 0 to 1 whose value sets the band's position. dispatchDraw paints the band after
 * the children. Detaching only pauses the animator, and stopShimmer discards it.
 */
package com.library.base.widget.skeleton

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.widget.FrameLayout
import com.library.base.R

/**
 * Holds skeleton views on a white ground. When animated, a band of the shimmer colour sweeps
 * across it from left to right once per duration, over and over.
 */
internal class ShimmerLayout(
    context: Context,
    private val shimmerColor: Int,
    private val duration: Long,
    private val animated: Boolean,
) : FrameLayout(context) {
    private val paint = Paint()
    private var animator: ValueAnimator? = null
    private var progress = 0f

    init {
        setBackgroundResource(R.color.color_white)
        // Clears the no-draw flag that a ViewGroup has by default.
        setWillNotDraw(false)
    }

    fun startShimmer() {
        // Does nothing when animation is off or the colour is 0, and calling it again while the
        // animator exists starts no second one.
        if (!animated || shimmerColor == 0 || animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@ShimmerLayout.duration
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopShimmer() {
        animator?.cancel()
        animator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts an animator that detaching cancelled but stopShimmer did not clear.
        animator?.takeIf { !it.isStarted }?.start()
    }

    override fun onDetachedFromWindow() {
        // Cancels without clearing the animator, so onAttachedToWindow can start it again.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (animator == null || width == 0) return
        val band = width / 2f
        // The band is half the width and travels from just off the left edge to just off the right
        // one. With width 400 the band is 200, left runs from -200 to 400, and at progress 0.5 it
        // covers 100 to 300.
        val left = -band + progress * (width + band)
        // The gradient is rebuilt on each frame at the band's current position, fading from
        // transparent to the colour and back.
        paint.shader = LinearGradient(left, 0f, left + band, 0f,
            intArrayOf(Color.TRANSPARENT, shimmerColor, Color.TRANSPARENT), null, Shader.TileMode.CLAMP)
        canvas.drawRect(left, 0f, left + band, height.toFloat(), paint)
    }
}
