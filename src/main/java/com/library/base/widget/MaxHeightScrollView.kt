/*
 * Caps a ScrollView's height at a fraction of the screen height. The fraction comes from the
 * percentHeight attribute, or about two thirds by default. onMeasure passes an AT_MOST spec, so
 * shorter content stays short and taller content scrolls.
 */
package com.library.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.library.base.R
import com.library.base.utils.ScreenUtils

/**
 * Description:
 * 根据屏幕高度自动调整高度
 */
class MaxHeightScrollView : ScrollView {
    /**
     * Default cap; e.g. a 1800 px screen gives (1800 * 0.6666667).toInt() = 1200 px.
     */
    private var percentHeight = 0.6666667F
    var mContext: Context

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        loadAttributes(attrs)
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MaxHeightScrollView)
            percentHeight = typedArray.getFloat(R.styleable.MaxHeightScrollView_percentHeight, percentHeight)
            typedArray.recycle()
        }
    }

    private fun getTargetHeight(): Int {
        return (ScreenUtils.getScreenHeight() * percentHeight).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newHeightMeasureSpec = heightMeasureSpec

        // Replaces the parent's height spec outright; on any exception the original spec is
        // measured instead.
        try {
            // 设置目标高度，并指定模式为MeasureSpec.AT_MOST
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getTargetHeight(), MeasureSpec.AT_MOST)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 调用父类方法进行测量
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
