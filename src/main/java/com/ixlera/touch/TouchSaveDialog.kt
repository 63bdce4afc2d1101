/*
 * Shows a centered, full-width dialog that dims the screen behind it and holds an inflated layout
 * with a save TextView. The constructor builds and styles the window, show and dismissDialog open
 * and close it, and setSaveListener supplies the handler for save taps.
 */
package com.ixlera.touch

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

/**
 * 保存图片的弹窗
 */

class TouchSaveDialog(activity: Activity) {

    private var dialog: Dialog? = null
    private var view: View
    private var saveListener: View.OnClickListener? = null

    init {
        view = LayoutInflater.from(activity).inflate(R.layout.ixlera_touch_layout, null)

        dialog = Dialog(activity, R.style.IxleRaTouchStyle)
        dialog?.setContentView(view)

        val dialogWindow = dialog?.window

        val lp = dialogWindow?.attributes
        // Assigning the flags replaces every existing flag with FLAG_DIM_BEHIND alone, which lets
        // the 0.5 dim amount below take effect.
        lp?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialogWindow?.setDimAmount(0.5f)
        dialogWindow?.setBackgroundDrawable(BitmapDrawable())
        dialogWindow?.setGravity(Gravity.CENTER)
        dialogWindow?.attributes = lp
        dialogWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        view.findViewById<TextView>(R.id.tv_save)?.let {
            // The listener is read at click time, so setSaveListener may be called after
            // construction. A tap with no listener set does nothing, and no tap closes the dialog;
            // callers must use dismissDialog.
            it.setOnClickListener { v ->
                saveListener?.onClick(v)
            }
        }

    }

    /**
     * 显示dialog
     */
    fun show() {
        dialog?.show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * 保存监听
     */
    fun setSaveListener(saveOnClickListener: View.OnClickListener) {
        this.saveListener = saveOnClickListener
    }
}
