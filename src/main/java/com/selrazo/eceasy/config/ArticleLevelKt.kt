package com.selrazo.eceasy.config

/**
 * Maps an integer code to the ArticleLevel with that level, whatever the receiver is; null or any
 * code outside -2 to 8 gives HOME, so 9 gives HOME.
 */
fun ArticleLevel.parse(integer: Int?): ArticleLevel {
    if (integer == null) {
        return ArticleLevel.HOME
    }

    return when (integer) {
        -2 -> ArticleLevel.IGNORE
        -1 -> ArticleLevel.HOME
        0 -> ArticleLevel.SEARCH
        1 -> ArticleLevel.FIRST
        2 -> ArticleLevel.SECOND
        3 -> ArticleLevel.THIRD
        4 -> ArticleLevel.DOCTOR
        5 -> ArticleLevel.COLLECTION
        6 -> ArticleLevel.HOT
        7 -> ArticleLevel.CLINIC
        8 -> ArticleLevel.SHOP
        else -> ArticleLevel.HOME
    }
}
