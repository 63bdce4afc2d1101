/*
 * Gives each cell of the subject icon grid six dp of space on the left and right and twelve dp
 * above, so neighbouring cells end up twelve dp apart; the pixel values are computed once per
 * decoration.
 */
package com.selrazo.eceasy.ui.main.doctor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.library.base.utils.ScreenUtils

class SubjectItemDecoration : RecyclerView.ItemDecoration() {

    private val horizontalSpace = ScreenUtils.dpToPx(6f)
    private val topSpace = ScreenUtils.dpToPx(12f)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.right = horizontalSpace
        outRect.left = horizontalSpace
        outRect.top = topSpace
    }

}
