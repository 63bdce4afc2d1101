/*
 * Adds space around each cell of the icon grid: 6 dp on the left and right and 12 dp above. Two
 * neighbouring cells therefore sit 12 dp apart, while the outer edges get 6 dp. The dp values are
 * converted to pixels once, when the decoration is built.
 */
package com.selrazo.eceasy.ui.main.massage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.library.base.utils.ScreenUtils

internal class GridSpaceDecoration() : RecyclerView.ItemDecoration() {

    private val horizontalSpace : Int = ScreenUtils.dpToPx(6f)
    private val topSpace : Int = ScreenUtils.dpToPx(12f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // 设置间距
        outRect.right = horizontalSpace
        outRect.left = horizontalSpace
        outRect.top = topSpace
    }
}
