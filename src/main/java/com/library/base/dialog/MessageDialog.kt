/*
 * General message dialog set up by chained calls that each return the dialog. setupPermissionView
 * has to come first: it adds the layout, and every later setter finds its views with findViewById.
 * Width is set to four fifths of the screen and can be widened to nine tenths afterwards. Cancel
 * and confirm clicks call any given listener and then dismiss.
 */
package com.library.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.library.base.R

/**
 * @Description : 通用对话框
 */
class MessageDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Falls back to the dialog_default style when no theme is given.
     */
    constructor(context: Context) : this(context, R.style.dialog_default)

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.setGravity(Gravity.CENTER)
    }

    /**
     * 获取屏幕宽度
     */
    private fun getScreenWidth(): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * 作为权限设置提示的对话框
     */
    fun setupPermissionView(): MessageDialog {
        val view: View = View.inflate(context, R.layout.dialog_permission, null)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addContentView(view, params)
        window?.setGravity(Gravity.CENTER)
        val lp: WindowManager.LayoutParams? = window?.attributes
        // For example, a 1080 px wide screen gives 1080 * 4 / 5 = 864 px, with integer division
        // truncating.
        lp?.width = getScreenWidth() * 4 / 5
        window?.attributes = lp
        //关闭对话框
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        return this
    }

    /**
     * 隐藏取消按钮
     */
    fun hideCancelButton(): MessageDialog {
        findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        return this
    }

    /**
     * 设置取消点击事件
     */
    fun setCancelListener(listener: View.OnClickListener?): MessageDialog {
        // Replaces the default click handler. A null listener still dismisses.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
        return this
    }

    /**
     * 设置取消按钮文字
     */
    fun setCancelText(text: String?): MessageDialog {
        // Null text keeps the layout's current button text.
        text?.let {
            findViewById<TextView>(R.id.tv_cancel).text = it
        }
        return this
    }

    /**
     * 设置确定点击事件
     */
    fun setConfirmListener(listener: View.OnClickListener?): MessageDialog {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
        return this
    }

    /**
     * 设置确定按钮文字
     */
    fun setConfirmText(text: String?): MessageDialog {
        text?.let {
            findViewById<TextView>(R.id.tv_confirm).text = it
        }
        return this
    }

    /**
     * 设置对话框内容
     */
    fun setContentText(text: String?): MessageDialog {
        text?.let {
            // Made visible only when text is given, so an unset content view keeps the visibility
            // from the layout.
            findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_content).text = it
        }
        return this
    }

    /**
     * 设置图标
     */
    fun setIconRes(@DrawableRes iconRes: Int): MessageDialog {
        findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_icon).setImageResource(iconRes)
        return this
    }

    /**
     * 设置是否不可以点击外部取消，默认可以取消
     */
    fun setNotCancelable(): MessageDialog {
        // Stops both back-press and outside-touch cancelling. The buttons still dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        return this
    }

    /**
     * 设置标题文字
     */
    fun setTitleText(text: String?): MessageDialog {
        text?.let {
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).text = it
        }
        return this
    }

    /**
     * 设置点击外部是否可以取消
     */
    fun setCanceledOnOutside(boolean: Boolean): MessageDialog {
        setCanceledOnTouchOutside(boolean)
        return this
    }

    /**
     * 设置宽度为屏幕宽度的90%
     */
    fun setWidthNinetyPercent(): MessageDialog {
        val lp: WindowManager.LayoutParams? = window?.attributes
        // For example, 1080 px gives 972 px. Calling this before setupPermissionView is undone,
        // because that method sets four fifths again.
        lp?.width = getScreenWidth() * 9 / 10
        window?.attributes = lp
        return this
    }

}
