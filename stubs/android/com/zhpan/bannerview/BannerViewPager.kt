// Stand-in for BannerViewPager (com.zhpan.bannerview), not the real library: a looping carousel of pages
// (androidx ViewPager) with a dot/dash indicator, auto play, rounded corners, page-change and page-click listeners.
package com.zhpan.bannerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout
import android.widget.Scroller
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zhpan.bannerview.holder.HolderCreator
import com.zhpan.bannerview.holder.ViewHolder

class BannerViewPager<T, VH : ViewHolder<T>> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    fun interface OnPageClickListener {
        fun onPageClick(position: Int)
    }

    private val pager = ViewPager(context)
    private val indicator = Indicator(context)
    private val handler = Handler(Looper.getMainLooper())
    private var data: List<T> = emptyList()
    private var creator: HolderCreator<VH?>? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var pageClickListener: OnPageClickListener? = null
    private var autoPlay = true
    private var canLoop = true
    private var interval = 3000
    private var scrollDuration = 800
    private var looping = false

    private val loopTask = object : Runnable {
        override fun run() {
            if (data.size > 1) {
                pager.setCurrentItem(pager.currentItem + 1, true)
                handler.postDelayed(this, interval.toLong())
            }
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_BOTTOM)
        })
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                if (data.isEmpty()) return
                indicator.update(realPosition(position), offset)
                pageChangeListener?.onPageScrolled(realPosition(position), offset, offsetPixels)
            }

            override fun onPageSelected(position: Int) {
                if (data.isEmpty()) return
                indicator.update(realPosition(position), 0f)
                pageChangeListener?.onPageSelected(realPosition(position))
            }

            override fun onPageScrollStateChanged(state: Int) {
                pageChangeListener?.onPageScrollStateChanged(state)
            }
        })
        // The pager's own scroller decides how long a page change takes.
        runCatching {
            ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }
                .set(pager, object : Scroller(context) {
                    override fun startScroll(x: Int, y: Int, dx: Int, dy: Int, duration: Int) =
                        super.startScroll(x, y, dx, dy, scrollDuration)
                })
        }
    }

    private fun looped() = canLoop && data.size > 1

    private fun realPosition(position: Int) = if (data.isEmpty()) 0 else position % data.size

    fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }

    fun setCanLoop(canLoop: Boolean) = apply { this.canLoop = canLoop }

    fun setInterval(interval: Int) = apply { this.interval = interval }

    fun setScrollDuration(duration: Int) = apply { this.scrollDuration = duration }

    fun setRoundCorner(radius: Int) = apply {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        }
        clipToOutline = radius > 0
    }

    fun setIndicatorRadius(radius: Int) = apply { indicator.radius = radius.toFloat() }

    fun setIndicatorColor(normalColor: Int, checkedColor: Int) = apply {
        indicator.normalColor = normalColor
        indicator.checkedColor = checkedColor
    }

    fun setIndicatorMargin(left: Int, top: Int, right: Int, bottom: Int) = apply {
        (indicator.layoutParams as MarginLayoutParams).setMargins(left, top, right, bottom)
        indicator.requestLayout()
    }

    fun setIndicatorHeight(height: Int) = apply { indicator.barHeight = height.toFloat() }

    /** 0 = circle dots, 2 = dashes, 4 = rounded bars. */
    fun setIndicatorStyle(style: Int) = apply { indicator.style = style }

    /** 0 = centre, 2 = start, 4 = end. */
    fun setIndicatorGravity(gravity: Int) = apply { indicator.gravity = gravity }

    fun setHolderCreator(creator: HolderCreator<VH?>) = apply { this.creator = creator }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) =
        apply { pageChangeListener = listener }

    fun setOnPageClickListener(listener: OnPageClickListener) = apply { pageClickListener = listener }

    /** Shows the pages of [list]; with looping on, the first page sits in the middle of a long run. */
    fun create(list: List<T>) {
        stopLoop()
        data = ArrayList(list)
        indicator.count = data.size
        indicator.visibility = if (data.size > 1) View.VISIBLE else View.GONE
        pager.adapter = Adapter()
        if (looped()) pager.setCurrentItem(data.size * (LOOP_PAGES / 2 / data.size), false)
        indicator.update(0, 0f)
        if (autoPlay) startLoop()
    }

    fun startLoop() {
        if (looping || !autoPlay || data.size <= 1) return
        looping = true
        handler.postDelayed(loopTask, interval.toLong())
    }

    fun stopLoop() {
        looping = false
        handler.removeCallbacks(loopTask)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A finger on the banner pauses auto play until it lifts.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> if (looping) { stopLoop(); resumeAfterTouch = true }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (resumeAfterTouch) { resumeAfterTouch = false; startLoop() }
        }
        return super.dispatchTouchEvent(ev)
    }

    private var resumeAfterTouch = false

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    private inner class Adapter : PagerAdapter() {
        override fun getCount() = if (looped()) LOOP_PAGES / data.size * data.size else data.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val real = realPosition(position)
            val holder = creator?.createViewHolder()
            val view = if (holder != null) LayoutInflater.from(container.context)
                .inflate(holder.getLayoutId(), container, false) else View(container.context)
            holder?.onBind(view, data[real], real, data.size)
            view.setOnClickListener { pageClickListener?.onPageClick(real) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    private class Indicator(context: Context) : View(context) {
        var count = 0
        var normalColor = 0x80FFFFFF.toInt()
        var checkedColor = 0xFFFFFFFF.toInt()
        var radius = 8f
        var barHeight = 0f
        var style = 0
        var gravity = 0
        private var current = 0
        private var offset = 0f
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val rect = RectF()

        fun update(position: Int, offset: Float) {
            current = position
            this.offset = offset
            invalidate()
        }

        private fun itemWidth() = if (style == 0) radius * 2 else radius * 3

        private fun itemHeight() = if (style == 0) radius * 2 else if (barHeight > 0) barHeight / 3 else radius

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (radius * 2).toInt().coerceAtLeast(1))
        }

        override fun onDraw(canvas: Canvas) {
            if (count <= 1) return
            val gap = radius * 1.5f
            val total = count * itemWidth() + (count - 1) * gap
            val start = when (gravity) {
                2 -> paddingLeft.toFloat() + gap
                4 -> width - total - gap
                else -> (width - total) / 2
            }
            val top = (height - itemHeight()) / 2
            for (i in 0 until count) {
                val left = start + i * (itemWidth() + gap)
                paint.color = if (i == current) checkedColor else normalColor
                rect.set(left, top, left + itemWidth(), top + itemHeight())
                canvas.drawRoundRect(rect, itemHeight() / 2, itemHeight() / 2, paint)
            }
        }
    }

    private companion object {
        const val LOOP_PAGES = 500
    }
}
