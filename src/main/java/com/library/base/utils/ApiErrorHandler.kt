package com.library.base.utils

import android.content.Context
import com.library.base.R

/**
 * 接口错误的统一提示
 */
object ApiErrorHandler {

  /**
   * ### 显示接口返回的错误: the server's message, or the generic service error when it gave none
   */
  fun handle(context: Context, code: String?, msg: String?) {
    ToastUtils.showToastMessage(if (msg.isNullOrEmpty()) context.getString(R.string.api_service_error) else msg)
  }
}
