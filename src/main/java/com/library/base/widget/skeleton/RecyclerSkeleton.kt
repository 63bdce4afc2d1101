/*
 * Shows placeholder rows in a RecyclerView by swapping its adapter. The Builder reads its settings
 * and creates a RowAdapter whose rows wrap the given layout in a ShimmerLayout. build() shows the
 * skeleton at once when it has rows. hide() restores the adapter passed to the Builder, which may
 * be null.
 */
package com.library.base.widget.skeleton

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.library.base.R

/**
 * A placeholder list: while shown, the RecyclerView shows skeleton rows of layoutRes instead of
 * its adapter; hide() gives it its adapter back.
 */
class RecyclerSkeleton private constructor(
    private val recyclerView: RecyclerView,
    private val actualAdapter: RecyclerView.Adapter<*>?,
    private val skeletonAdapter: RecyclerView.Adapter<*>,
) : SkeletonScreen {

    override fun show() {
        recyclerView.adapter = skeletonAdapter
    }

    override fun hide() {
        // Restores the adapter only while the skeleton adapter is still set, so an adapter the
        // caller set meanwhile is left alone and a second hide does nothing.
        if (recyclerView.adapter === skeletonAdapter) recyclerView.adapter = actualAdapter
    }

    /**
     * Unset values give 10 rows, a 1000 ms sweep and animation on.
     */
    class Builder(private val recyclerView: RecyclerView) {
        private var adapter: RecyclerView.Adapter<*>? = null
        private var showShimmer = true
        private var pageSize = 10
        private var shimmerEnabled = true
        private var shimmerDuration = 1000
        private var frameCount = 10
        @LayoutRes private var layoutRes = 0

        fun setAdapter(adapter: RecyclerView.Adapter<*>?) = apply { this.adapter = adapter }

        /** Whether the skeleton rows are shown at all; without them build() leaves the list as it is. */
        fun setShowShimmer(show: Boolean) = apply { showShimmer = show }

        /** A page's size: never more skeleton rows than one page holds. */
        fun setPageSize(size: Int) = apply { pageSize = size }

        fun setShimmerEnabled(enabled: Boolean) = apply { shimmerEnabled = enabled }

        fun setShimmerDuration(duration: Int) = apply { shimmerDuration = duration }

        /** Number of skeleton rows. */
        fun setFrameCount(count: Int) = apply { frameCount = count }

        fun setLayoutRes(@LayoutRes layoutRes: Int) = apply { this.layoutRes = layoutRes }

        fun build(): RecyclerSkeleton {
            // Rows are the smaller of frameCount and pageSize. Frame count 10 with page size 6
            // gives 6 rows, and showShimmer false gives 0.
            val rows = if (showShimmer) minOf(frameCount, pageSize) else 0
            val color = recyclerView.context.getColor(R.color.base_widgets_skeleton)
            val skeleton = RecyclerSkeleton(recyclerView, adapter,
                RowAdapter(layoutRes, rows, color, shimmerDuration.toLong(), shimmerEnabled))
            // With zero rows nothing is shown and the list keeps its adapter.
            if (rows > 0) skeleton.show()
            return skeleton
        }
    }

    private class RowAdapter(
        private val layoutRes: Int,
        private val rows: Int,
        private val color: Int,
        private val duration: Long,
        private val animated: Boolean,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = rows

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each row is a ShimmerLayout holding one inflated copy of layoutRes.
            val shimmer = ShimmerLayout(parent.context, color, duration, animated)
            shimmer.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            // Attached to the shimmer, so the row's own layout params from the inflated root apply
            // inside it.
            LayoutInflater.from(parent.context).inflate(layoutRes, shimmer, true)
            return object : RecyclerView.ViewHolder(shimmer) {}
        }

        /**
         * Rows are static placeholders with no data to bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        /**
         * Each row sweeps only while attached, and recycled rows stop when they leave the window.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            (holder.itemView as ShimmerLayout).startShimmer()
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            (holder.itemView as ShimmerLayout).stopShimmer()
        }
    }
}
