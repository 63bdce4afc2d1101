/*
 * Bottom navigation bar with five text tabs: tapping one marks only that tab as selected and then
 * passes its index to the listener. Tab views are fetched through findCachedView, which keeps
 * findViewById results in a map by id. The home tab starts selected without any listener callback.
 */
package com.selrazo.eceasy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.selrazo.eceasy.R

class MainNavigationView @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyle: Int = 0) :FrameLayout(context, attrs, defStyle) {
    init {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs:AttributeSet?) {
        // Passing this as root attaches the inflated layout directly to the bar.
        android.view.View.inflate(context, R.layout.view_nav_bar_bottom, this)
        var tv1 = findCachedView<TextView>(R.id.tv_home_page)
        tv1?.setOnClickListener {
            selectTab(0)
        }

        var tv2 = findCachedView<TextView>(R.id.tv_doctor_page)
        tv2?.setOnClickListener {
            selectTab(1)
        }

        var tv3 = findCachedView<TextView>(R.id.tv_massage_page)
        tv3?.setOnClickListener {
            selectTab(2)
        }

        var tv4 = findCachedView<TextView>(R.id.tv_article_page)
        tv4?.setOnClickListener {
            selectTab(3)
        }

        var tv5 = findCachedView<TextView>(R.id.tv_mine_page)
        tv5?.setOnClickListener {
            selectTab(4)
        }

        var tv = findCachedView<TextView>(R.id.tv_home_page)
        tv?.setSelected(true)
    }

    // content: 设置哪个图标选中，文本选中
    fun selectTab(index : Int) {
        findCachedView<TextView>(R.id.tv_home_page)?.setSelected(index == 0)
        findCachedView<TextView>(R.id.tv_doctor_page)?.setSelected(index == 1)
        findCachedView<TextView>(R.id.tv_massage_page)?.setSelected(index == 2)
        findCachedView<TextView>(R.id.tv_article_page)?.setSelected(index == 3)
        findCachedView<TextView>(R.id.tv_mine_page)?.setSelected(index == 4)
        listener?.onTabSelected(index)
    }

    var listener : OnTabSelectListener? = null
        private set

    fun setListener(listener: OnTabSelectListener?) {
        this.listener = listener
    }

    interface OnTabSelectListener {
        fun onTabSelected(index : Int)
    }

    private var cache: HashMap<Int, View>? = null

    /**
     * A missing id is stored as null and looked up again on the next call; the cast is unchecked,
     * so asking for the wrong type fails only where the result is used.
     */
    fun <T : View> findCachedView(id: Int): T? {
        if (cache == null) {
            cache = HashMap()
        }
        var view = cache?.get(id)
        if (view == null) {
            view = findViewById(id)
            cache?.put(id, view)
        }
        return view as T?
    }
}
