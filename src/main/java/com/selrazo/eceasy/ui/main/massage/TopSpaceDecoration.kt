/*
 * Adds 12 dp above every row of the shop list. The left, right and bottom offsets stay at zero, as
 * the base class sets them.
 */
package com.selrazo.eceasy.ui.main.massage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.library.base.utils.ScreenUtils

internal class TopSpaceDecoration() : RecyclerView.ItemDecoration() {

    private val topSpace : Int = ScreenUtils.dpToPx(12f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // 设置间距
        outRect.top = topSpace
    }
}
