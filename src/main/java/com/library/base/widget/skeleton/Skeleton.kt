package com.library.base.widget.skeleton

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Entry to the skeleton builders.
 */
object Skeleton {
    /** A placeholder over a view. */
    @JvmStatic
    fun createBuilder(view: View) = SkeletonScreen.Builder(view)

    /** Placeholder rows in a list. */
    @JvmStatic
    fun createRecyclerBuilder(recyclerView: RecyclerView) = RecyclerSkeleton.Builder(recyclerView)
}
