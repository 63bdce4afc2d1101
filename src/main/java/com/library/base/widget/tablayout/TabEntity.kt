package com.library.base.widget.tablayout

/**
 * One tab of CommonTabLayout: the text it shows.
 */
interface TabEntity {
    val tabTitle: String
}
