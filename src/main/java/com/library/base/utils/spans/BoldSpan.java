/*
 * Character style that draws spanned text with the paint's synthetic bold, keeping the typeface.
 */
package com.library.base.utils.spans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * text加粗span
 */
public class BoldSpan extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint paint) {//继承characterStyle必须实现该方法
        paint.setFakeBoldText(true);
    }
}
