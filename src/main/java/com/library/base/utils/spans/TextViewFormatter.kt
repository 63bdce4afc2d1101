package com.library.base.utils.spans

import android.widget.TextView

object TextViewFormatter {
    /**
     * Null text on the view is treated as an empty string before being rebuilt.
     */
    fun applyFormattedText(view: TextView?) {
        if (view == null) return
        val builder = e.b.a.a()
        val original = view.text?.toString() ?: ""
        builder.b(original, TextViewBinder())
        view.text = builder
    }

    /**
     * A null template clears the view rather than leaving it unchanged.
     */
    fun setFormattedText(view: TextView?, template: String?) {
        if (view == null) return
        val builder = e.b.a.a()
        builder.b(template ?: "", TextViewBinder())
        view.text = builder
    }
}
