/*
 * Dialog that setLoadingText fills by inflating the loading layout and, if given, setting its
 * text.
 */
package com.library.base.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.library.base.R

/**
 * @Description : 耗时任务加载对话框
 */
class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        window?.setGravity(Gravity.CENTER)
    }

    /**
     * Back press always cancels, and cancelable only governs touches outside. Each call inflates
     * and adds another copy of the layout.
     */
    fun setLoadingText(text: String?, cancelable: Boolean): LoadingDialog {
        setCanceledOnTouchOutside(cancelable)
        setCancelable(true)
        val view: View = View.inflate(context, R.layout.dialog_loading, null)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addContentView(view, params)
        // Null or empty text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(text)) {
            val textView: TextView = view.findViewById(R.id.txt_dialog_text)
            textView.setText(text)
        }
        return this
    }

}
