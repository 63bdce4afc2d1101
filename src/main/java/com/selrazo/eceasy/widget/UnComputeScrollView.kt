/*
 * ScrollView that skips its scroll computation on one device brand and otherwise behaves as the
 * platform ScrollView.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.ScrollView

class UnComputeScrollView : ScrollView {
    // Samsung devices skip the default scroll computation
    override fun computeScroll() {
        // equals is case-sensitive, so only a brand string of exactly lowercase samsung matches.
        if (!Build.BRAND.equals("samsung")) {
            super.computeScroll()
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
