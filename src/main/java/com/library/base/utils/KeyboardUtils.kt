package com.library.base.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 软键盘工具 (hide/showKeyboard and hide/showSoftInput are the same pair under two names)
 */
object KeyboardUtils {

  private fun imm(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

  /**
   * ### 隐藏软键盘: from the focused view, or the window when nothing has focus
   */
  fun hideKeyboard(activity: Activity?) {
    activity ?: return
    val view = activity.currentFocus ?: activity.window?.decorView ?: return
    imm(activity)?.hideSoftInputFromWindow(view.windowToken, 0)
  }

  /**
   * ### 显示软键盘 for [editText], which takes the focus first
   */
  fun showKeyboard(activity: Activity?, editText: EditText?) {
    if (activity == null || editText == null) return
    editText.isFocusable = true
    editText.isFocusableInTouchMode = true
    editText.requestFocus()
    imm(activity)?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
  }

  fun hideSoftInput(activity: Activity?) = hideKeyboard(activity)

  fun showSoftInput(activity: Activity?, editText: EditText?) = showKeyboard(activity, editText)

  /**
   * ### 页面销毁时释放: the keyboard leaves the closing window, so the input service holds no view of it
   */
  fun release(context: Context?) {
    val activity = context as? Activity ?: return
    val view: View = activity.window?.peekDecorView() ?: return
    imm(activity)?.hideSoftInputFromWindow(view.windowToken, 0)
  }
}
