/*
 * Adds a fixed top gap of twelve dp above every item of the doctor list; the pixel value is
 * computed once per decoration, and the other sides keep whatever the base class sets.
 */
package com.selrazo.eceasy.ui.main.doctor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.library.base.utils.ScreenUtils

class DoctorItemDecoration : RecyclerView.ItemDecoration() {

    private val topSpace = ScreenUtils.dpToPx(12f)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.top = topSpace
    }

}
