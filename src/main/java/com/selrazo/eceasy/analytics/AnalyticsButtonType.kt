/*
 * Button kinds for analytics; each constant carries a cnName label.
 */
package com.selrazo.eceasy.analytics

enum class AnalyticsButtonType(var cnName: String) {

    navigation_bar(""),
    share(""),
    bookmark(""),
    unbookmark(""),
    related_article(""),
}
