package com.library.base.base

/**
 * @Description : MVP模式回调
 */
interface LoadingView {

  /**
   * ### 显示正在加载
   */
  fun showLoading(text: String? = null, cancelable: Boolean = true)

  /**
   * ### 显示页面主要内容
   */
  fun showContent()

  /**
   * ### 显示错误提示
   * @param message 需要显示的提示文字
   */
  fun showError(message: String?)

  /**
   * ### 取消显示加载对话框
   */
  fun dismissLoading()

}
