package com.library.base.utils.spans

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * 中粗体 span for text set through TextViewFormatter: a thin stroke around the glyphs gives a
 * medium weight between regular and BoldSpan's fake bold.
 */
class TextViewBinder : CharacterStyle() {
  override fun updateDrawState(paint: TextPaint) {
    paint.style = Paint.Style.FILL_AND_STROKE
    paint.strokeWidth = 0.6f
  }
}
