package com.library.base.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.a.g_2
import com.scwang.smartrefresh.layout.a.i_2
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.b
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.internal.c

/**
 * description: 自定义下拉刷新组件
 */
class CustomFreshHeader : LinearLayout, g_2 {

    var progressDrawable: c? = null
    private var imageView: ImageView? = null
    var rotationLoadingView: RotationLoadingView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        gravity = Gravity.CENTER
        progressDrawable = c()
        imageView = ImageView(context)
        imageView!!.setImageDrawable(progressDrawable)

        rotationLoadingView = RotationLoadingView(context)
        // The spinner is the only child added. It is asked for b.d(24f) each way, but it measures
        // itself by its bitmap.
        addView(rotationLoadingView, LayoutParams(b.d(24f), b.d(24f)))
        // Keeps the header at least b.d(60f) tall around the spinner.
        minimumHeight = b.d(60f)
    }

    /**
     * Translate style moves the header along with the content as it is pulled.
     */
    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun getView(): View {
        return this
    }

    /**
     * Both animations start here and stop only in h.
     */
    override fun b(refreshLayout: j, height: Int, maxDragHeight: Int) {
        progressDrawable?.start()
        rotationLoadingView?.start()
    }

    /**
     * Colors passed in are ignored, and the spinner keeps its own bitmap.
     */
    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun a(
        refreshLayout: j,
        oldState: RefreshState,
        newState: RefreshState,
    ) {
    }

    override fun f(
        percent: Float,
        offset: Int,
        height: Int,
    ) {
    }

    override fun o(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int,
    ) {
    }

    /**
     * Stops both animations and hides imageView. It always returns 200, the same value the footer
     * gives with no more data.
     */
    override fun h(layout: j, success: Boolean): Int {
        progressDrawable?.stop()
        imageView?.visibility = GONE
        rotationLoadingView?.stop()
        return 200
    }

    override fun i(): Boolean {
        return false
    }

    override fun j(refreshLayout: j, height: Int, maxDragHeight: Int) {
    }

    override fun n(
        kernel: i_2,
        height: Int,
        maxDragHeight: Int,
    ) {
    }
}
