/*
 * Draws the image cropped to a circle and, when the border width is above zero, draws a ring over
 * its edge. Width and colour come from XML attributes and can be changed later through the
 * properties.
 */
package com.library.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.library.base.R

/**
 * An ImageView cropped to the largest circle that fits it, with a ring of civ_border_width in
 * civ_border_color around it when a width is set.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()
    /**
     * Both stroke width and colour are set from the properties on each draw, so changing either
     * takes effect at the next invalidate.
     */
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /**
     * Pixels. Zero or below draws no ring.
     */
    var borderWidth = 0
        set(value) {
            field = value
            invalidate()
        }

    var borderColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView)
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0)
        borderColor = typedArray.getColor(R.styleable.CircleImageView_civ_border_color, Color.WHITE)
        typedArray.recycle()
        // CENTER_CROP becomes the default only when the layout gave no android:scaleType, so an
        // explicit scale type in XML is kept.
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            scaleType = ScaleType.CENTER_CROP
        }
    }

    override fun onDraw(canvas: Canvas) {
        val cx = (paddingLeft + width - paddingRight) / 2f
        val cy = (paddingTop + height - paddingBottom) / 2f
        // The radius comes from the smaller side of the padded area. A 100 by 80 view with no
        // padding gives a centre of 50, 40 and a radius of 40.
        val radius = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        clipPath.reset()
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.save()
        // Clipping to the circle before super.onDraw keeps the image's corners out; restore lifts
        // the clip so the ring is drawn unclipped.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
        if (borderWidth > 0) {
            borderPaint.strokeWidth = borderWidth.toFloat()
            borderPaint.color = borderColor
            // Half the stroke is taken off the radius so the ring's outer edge meets the clip
            // circle. Width 4 on radius 40 strokes a circle of 38, covering 36 to 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint)
        }
    }
}
