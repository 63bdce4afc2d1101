package com.library.base.widget.skeleton

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

/**
 * A placeholder over a view (or a list, see RecyclerSkeleton) while its data loads. Builders
 * show it at once; hide() (or showContent()) takes it away when the data is there.
 */
interface SkeletonScreen {
    fun show()

    fun hide()

    /** The content shows again: the same as hide(). */
    fun showContent() = hide()

    /**
     * Puts skeletonCount copies of layoutRes, one under the other, over the view: in the view's
     * own overlay when it is a ViewGroup (its children stay in place, so lookups keep working),
     * else in its parent's overlay at the view's bounds.
     */
    class Builder(private val view: View) {
        @LayoutRes private var layoutRes = 0
        private var shimmerDuration = 1000
        @ColorRes private var shimmerColor = 0
        private var shimmerAnimated = true
        private var skeletonCount = 1

        fun setLayoutRes(@LayoutRes layoutRes: Int) = apply { this.layoutRes = layoutRes }

        fun setShimmerDuration(duration: Int) = apply { shimmerDuration = duration }

        fun setShimmerColor(@ColorRes color: Int) = apply { shimmerColor = color }

        fun setShimmerAnimated(animated: Boolean) = apply { shimmerAnimated = animated }

        fun setSkeletonCount(count: Int) = apply { skeletonCount = count }

        fun build(): SkeletonScreen {
            val context = view.context
            val color = if (shimmerColor == 0) 0 else ContextCompat.getColor(context, shimmerColor)
            val shimmer = ShimmerLayout(context, color, shimmerDuration.toLong(), shimmerAnimated)
            val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            repeat(skeletonCount.coerceAtLeast(1)) {
                rows.addView(View.inflate(context, layoutRes, null),
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            shimmer.addView(rows)
            return ViewSkeleton(view, shimmer).also { it.show() }
        }
    }
}

/**
 * SkeletonScreen over a single view. The skeleton follows the view's bounds while shown.
 */
internal class ViewSkeleton(private val view: View, private val skeleton: ShimmerLayout) : SkeletonScreen,
    View.OnLayoutChangeListener {
    private var host: ViewGroup? = null

    override fun show() {
        if (host != null) return
        val group = view as? ViewGroup ?: view.parent as? ViewGroup ?: return
        host = group
        group.overlay.add(skeleton)
        view.addOnLayoutChangeListener(this)
        place()
        skeleton.startShimmer()
    }

    override fun hide() {
        val group = host ?: return
        host = null
        skeleton.stopShimmer()
        view.removeOnLayoutChangeListener(this)
        group.overlay.remove(skeleton)
    }

    /** Sizes the skeleton to the view; in the parent's overlay it also takes the view's position. */
    private fun place() {
        val w = view.width
        val h = view.height
        skeleton.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        val x = if (host === view) 0 else view.left
        val y = if (host === view) 0 else view.top
        skeleton.layout(x, y, x + w, y + h)
    }

    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) = place()
}
