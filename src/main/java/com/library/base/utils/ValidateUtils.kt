/*
 * Checks whether a string looks like an email address.
 */
package com.library.base.utils

import java.util.regex.Pattern

/**
 * 格式校验
 */
object ValidateUtils {

  private val EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

  /**
   * ### 是否邮箱地址: name@domain.tld, no spaces
   */
  fun isEmail(email: String?): Boolean = email != null && EMAIL.matcher(email.trim()).matches()
}
