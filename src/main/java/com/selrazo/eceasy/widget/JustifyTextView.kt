package com.selrazo.eceasy.widget

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that spreads every line but the last of a paragraph across the full width, so the
 * right edge lines up (used for amount and number lines in MoneyInfoDialog).
 */
class JustifyTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val layout: Layout = layout ?: return super.onDraw(canvas)
        paint.color = currentTextColor
        paint.drawableState = drawableState
        val content = text.toString()
        val width = (measuredWidth - paddingLeft - paddingRight).toFloat()
        for (i in 0 until layout.lineCount) {
            val start = layout.getLineStart(i)
            val end = layout.getLineEnd(i)
            val line = content.substring(start, end)
            val baseline = (layout.getLineBaseline(i) + paddingTop).toFloat()
            // The last line and lines ending a paragraph keep their natural spacing.
            if (i == layout.lineCount - 1 || line.endsWith("\n")) {
                canvas.drawText(line.trimEnd('\n'), paddingLeft.toFloat(), baseline, paint)
            } else {
                drawJustified(canvas, line, baseline, width)
            }
        }
    }

    private fun drawJustified(canvas: Canvas, line: String, baseline: Float, width: Float) {
        val text = line.trimEnd()
        if (text.length < 2) {
            canvas.drawText(text, paddingLeft.toFloat(), baseline, paint)
            return
        }
        val gap = (width - StaticLayout.getDesiredWidth(text, paint)) / (text.length - 1)
        var x = paddingLeft.toFloat()
        for (ch in text) {
            val s = ch.toString()
            canvas.drawText(s, x, baseline, paint)
            x += StaticLayout.getDesiredWidth(s, paint) + gap
        }
    }
}
