/*
 * Replaces a TextView's text with a SpannableStringBuilder whose whole string carries one new
 * TextViewBinder span, built from the view's current text or from a given template; a null view is
 * ignored.
 */
package com.library.base.utils.spans

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView

object TextViewFormatter {
    fun applyFormattedText(view: TextView?) {
        if (view == null) return
        val builder = SpannableStringBuilder()
        // toString drops any existing spans, and null text becomes empty.
        val original = view.text?.toString() ?: ""
        builder.append(original, TextViewBinder(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = builder
    }

    fun setFormattedText(view: TextView?, template: String?) {
        if (view == null) return
        val builder = SpannableStringBuilder()
        builder.append(template ?: "", TextViewBinder(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = builder
    }
}
