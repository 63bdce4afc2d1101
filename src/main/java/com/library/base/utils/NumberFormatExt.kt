package com.library.base.utils

/**
 * ### 保留两位小数 (NumberFormatUtils.formatTwoDecimals)
 */
fun Number.formatTwoDecimals(): String = NumberFormatUtils.formatTwoDecimals(toDouble())
