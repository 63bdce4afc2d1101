/*
 * Upgrade prompt set up by chained calls. setupUpgradeView adds the layout at four fifths of the
 * screen width and has to come before the setters, which look up views in it. The cancel button
 * dismisses, but confirm only forwards to its listener.
 */
package com.library.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.library.base.R

/**
 * @Description : 升级对话框
 */
class UpgradeDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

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
   * 作为升级提示的对话框
   */
  fun setupUpgradeView(): UpgradeDialog {
    val view: View = View.inflate(context, R.layout.dialog_upgrade, null)
    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    addContentView(view, params)
    window?.setGravity(Gravity.CENTER)
    val lp: WindowManager.LayoutParams? = window?.attributes
    lp?.width = getScreenWidth() * 4 / 5
    window?.attributes = lp
    //关闭对话框
    findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    return this
  }

  /**
   * 隐藏不更新按钮
   */
  fun hideCancelButton(): UpgradeDialog {
    findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
    return this
  }

  /**
   * 设置确定点击事件
   */
  fun setConfirmListener(listener: View.OnClickListener?): UpgradeDialog {
    // The dialog stays open on confirm unless the listener closes it.
    findViewById<TextView>(R.id.tv_confirm).setOnClickListener(ConfirmClickListener(listener))
    return this
  }

  /**
   * 设置确定按钮文字
   */
  fun setConfirmText(text: String?): UpgradeDialog {
    text?.let { findViewById<TextView>(R.id.tv_confirm).text = it }
    return this
  }

  /**
   * 设置对话框内容
   */
  fun setContentText(text: String?): UpgradeDialog {
    text?.let {
      findViewById<EditText>(R.id.tv_content).visibility = View.VISIBLE
      // The content view is an EditText, so its text is set with setText.
      findViewById<EditText>(R.id.tv_content).setText(it)
    }
    return this
  }

  /**
   * 设置是否不可以点击外部取消，默认可以取消
   */
  fun setNotCancelable(): UpgradeDialog {
    // Blocks back-press and outside-touch cancelling. The cancel button, if still visible,
    // dismisses.
    setCancelable(false)
    setCanceledOnTouchOutside(false)
    return this
  }

  /**
   * Wraps a nullable listener, so a null one turns the click into a no-op.
   */
  private class ConfirmClickListener(private val listener: View.OnClickListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
      listener?.onClick(v)
    }
  }

}
