/*
 * Shows the load-more footer for a SmartRefreshLayout as either a spinning RotationLoadingView or
 * a tip text, never both at once. The layout drives it: onStartAnimator starts the spinner,
 * onStateChanged swaps spinner and text by state, and onFinish stops the spinner and writes the
 * success or failure text. mNoMoreData is the shared switch. Once setNoMoreData turns it on, the
 * "no more" text is shown and the other callbacks leave the views alone.
 */
package com.library.base.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.library.base.R
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * description: 自定义加载更多组件
 */
class CustomFreshFooter : SimpleComponent, RefreshFooter {

    /**
     * While true, onStateChanged, onStartAnimator and onFinish stop changing the views, so the "no
     * more" text stays put.
     */
    protected var mNoMoreData = false
    protected var mTextFinish: String = ""
    protected var mTextFailed: String = ""
    protected var mTextNothing: String = ""
    var tvTip: TextView? = null
    var rotationLoadingView: RotationLoadingView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.gravity = Gravity.CENTER
        val footerView = View.inflate(context, R.layout.fresh_footer, null)
        addView(footerView)
        rotationLoadingView = footerView.findViewById(R.id.rotationLoadingView)
        tvTip = footerView.findViewById(R.id.tv_tip)

        mTextFinish = ""
        mTextFailed = context.getString(R.string.refresh_footer_failed)
        mTextNothing = context.getString(R.string.refresh_footer_no_more)
    }

    /**
     * Null means loading, so the spinner shows and the tip hides. Any string goes into the tip,
     * which then shows while the spinner hides.
     */
    private fun setText(text: String?) {
        if (text == null) {
            tvTip?.visibility = View.GONE
            rotationLoadingView?.visibility = View.VISIBLE
        } else {
            tvTip?.text = text
            tvTip?.visibility = View.VISIBLE
            rotationLoadingView?.visibility = View.GONE
        }
    }

    /**
     * On LoadFinish the tip comes up with whatever text onFinish last wrote. Every other state
     * brings the spinner back.
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (!mNoMoreData) {
            when (newState) {
                RefreshState.LoadFinish -> {
                    tvTip?.visibility = View.VISIBLE
                    rotationLoadingView?.visibility = View.GONE
                }
                else -> {
                    tvTip?.visibility = View.GONE
                    rotationLoadingView?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, offset: Int, extendHeight: Int) {
        if (!mNoMoreData) rotationLoadingView?.start()
    }

    /**
     * Always reports true. The views are rewritten only when the flag actually flips, so repeated
     * calls with the same value do nothing.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return true.also {
            if (mNoMoreData != noMoreData) {
                mNoMoreData = noMoreData
                if (mNoMoreData) setText(mTextNothing) else setText(null)
            }
        }
    }

    /**
     * The spinner stops even when no more data is set. In that case the text is left alone and 200
     * is returned instead of the base class result.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        rotationLoadingView?.stop()
        return if (!mNoMoreData) {
            if (success) setText(mTextFinish) else setText(mTextFailed)
            super.onFinish(layout, success)
        } else {
            200
        }
    }
}
