/*
 * Wraps a no-argument lambda as an OnClickListener; each click runs it, ignoring the view.
 */
package com.library.base.widget

import android.view.View

// 自定义的 OnClickListener 实现类
internal class ThirdEndClickListener(private val listener: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        // 调用传入的点击监听器
        listener.invoke()
    }
}
