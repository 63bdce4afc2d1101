/*
 * Provides the pull-down refresh header: a centred LinearLayout whose only child is a
 * RotationLoadingView. It reacts to just two callbacks. onStartAnimator starts the spinner and a
 * ProgressDrawable, and onFinish stops both and returns 200. The drag, state, colour, release and
 * initialisation callbacks are empty, so the header looks the same however far it is pulled and
 * whatever state the layout reports.
 */
package com.library.base.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.scwang.smart.drawable.ProgressDrawable
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.util.SmartUtil

/**
 * description: 自定义下拉刷新组件
 */
class CustomFreshHeader : LinearLayout, RefreshHeader {

    var progressDrawable: ProgressDrawable? = null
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
        progressDrawable = ProgressDrawable()
        imageView = ImageView(context)
        imageView!!.setImageDrawable(progressDrawable)

        rotationLoadingView = RotationLoadingView(context)
        // The spinner is the only child added. It is asked for SmartUtil.dp2px(24f) each way, but it measures
        // itself by its bitmap.
        addView(rotationLoadingView, LayoutParams(SmartUtil.dp2px(24f), SmartUtil.dp2px(24f)))
        // Keeps the header at least SmartUtil.dp2px(60f) tall around the spinner.
        minimumHeight = SmartUtil.dp2px(60f)
    }

    /**
     * Translate makes the header move together with the content as it is pulled, rather than
     * staying fixed behind it.
     */
    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    /**
     * The layout places this LinearLayout itself as the header, so the spinner child added in the
     * constructor comes along with it.
     */
    override fun getView(): View {
        return this
    }

    /**
     * Both animations start here and stop only in onFinish.
     */
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        progressDrawable?.start()
        rotationLoadingView?.start()
    }

    /**
     * Left empty, so theme colours set on the layout never change this header's look.
     */
    override fun setPrimaryColors(vararg colors: Int) {
    }

    /**
     * Left empty because nothing in the header changes per refresh state. Only the start and
     * finish callbacks touch it.
     */
    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState,
    ) {
    }

    override fun onHorizontalDrag(
        percent: Float,
        offset: Int,
        height: Int,
    ) {
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int,
    ) {
    }

    /**
     * Success and failure end the same way: both animations stop, imageView is hidden and 200 is
     * returned.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        progressDrawable?.stop()
        imageView?.visibility = GONE
        rotationLoadingView?.stop()
        return 200
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean {
        return false
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onInitialized(
        kernel: RefreshKernel,
        height: Int,
        maxDragHeight: Int,
    ) {
    }
}
