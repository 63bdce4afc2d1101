/*
 * Keeps the bottom of an activity's layout above the soft keyboard by resizing the content view's
 * first child to the visible window frame. On each global layout, the listener measures the
 * visible frame and, if its height changed, sets the child's height to the frame's bottom edge and
 * requests a new layout. The object must be created after the content view is set, because the
 * constructor reads that child at once. Callers pair addGlobalLayoutListener with
 * removeGlobalLayoutListener on the same instance.
 */
package com.selrazo.eceasy.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class AndroidBug5497Workaround constructor(private val activity: Activity) {

    private val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
    private val childOfContent = content.getChildAt(0)

    private val contentParams = childOfContent.layoutParams as FrameLayout.LayoutParams
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private var previousHeight: Int = 0

    private fun possiblyResizeChildOfContent() {
        /**
         * 计算键盘弹出高度，处理底部EditView被键盘遮挡问题
         */
        val rect = Rect()
        childOfContent.getWindowVisibleDisplayFrame(rect)

        val height = rect.height()
        if (height != previousHeight.toInt()) {
            // rect.top plus height is the frame's bottom in window coordinates, e.g. top 72 and
            // visible height 1000 give a child height of 1072.
            contentParams.height = rect.top + height
            childOfContent.requestLayout()
            previousHeight = height
        }
    }

    // 同一个监听器实例用于添加和移除
    private val listener = ViewTreeObserver.OnGlobalLayoutListener { possiblyResizeChildOfContent() }

    fun addGlobalLayoutListener() {
        val treeObserver = childOfContent.viewTreeObserver
        treeObserver.addOnGlobalLayoutListener(listener)
    }

    fun removeGlobalLayoutListener() {
        val treeObserver = childOfContent.viewTreeObserver
        treeObserver.removeOnGlobalLayoutListener(listener)
    }
}
