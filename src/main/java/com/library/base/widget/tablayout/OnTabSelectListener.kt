package com.library.base.widget.tablayout

/**
 * Told when a tab of CommonTabLayout / SlidingTabLayout is tapped: onTabSelect for a new tab,
 * onTabReselect when the tab already selected is tapped again.
 */
interface OnTabSelectListener {
    fun onTabSelect(position: Int)

    fun onTabReselect(position: Int)
}
