/*
 * A LinearLayoutManager that never scrolls horizontally and scrolls vertically only while
 * scrollEnabled is true and the orientation is vertical.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager

class EnableScrollLinearLayoutManager : LinearLayoutManager {

    private var scrollEnabled = true

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun canScrollVertically(): Boolean {
        return scrollEnabled && super.canScrollVertically()
    }

    /**
     * This holds even for a HORIZONTAL orientation, so such a list cannot scroll at all.
     */
    override fun canScrollHorizontally(): Boolean {
        //禁止横向滑动
        return false
    }
}
