/*
 * Opens the system share sheet with plain text built from a text and a link.
 */
package com.library.base.utils

import android.app.Activity
import android.content.Intent

/**
 * 系统分享
 */
object ShareHelper {

  /**
   * ### 打开系统分享面板, sharing "[text] [link]" as plain text
   */
  fun share(activity: Activity, text: String?, link: String?) {
    // Null or empty parts are dropped, so text A with link B gives A and B on two lines, and a
    // null link gives just A.
    val content = listOfNotNull(text?.takeIf { it.isNotEmpty() }, link?.takeIf { it.isNotEmpty() }).joinToString("\n")
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
      .putExtra(Intent.EXTRA_SUBJECT, text)
      .putExtra(Intent.EXTRA_TEXT, content)
    activity.startActivity(Intent.createChooser(intent, text))
  }
}
