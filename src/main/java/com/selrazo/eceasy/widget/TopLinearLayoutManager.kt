/*
 * Linear layout manager whose smoothScrollToPosition, like TopGridLayoutManager's, hands each
 * request to a new TopSmoothScroller targeted at the given position.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class TopLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context)
    /**
     * This four-argument form is the one RecyclerView calls by reflection when a layout manager is
     * named in XML through the layoutManager attribute.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        val scroller: RecyclerView.SmoothScroller =
            TopSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
