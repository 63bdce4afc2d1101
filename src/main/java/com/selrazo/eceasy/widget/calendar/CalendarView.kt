/*
 * Shows a paged week calendar: a flat list of dates is split into weeks, each week is one
 * ViewPager2 page of seven day cells, and a year-month label and a row of indicator views sit with
 * the pager. Day clicks and page swipes both change the isSelected flag on the DateAttrs objects
 * held by the adapter. The view reads that flag back to set the label and to notify the config's
 * listeners. After a swipe, a debounced runnable moves the selection onto the matching weekday of
 * the new page and reports the page index. withDataConfig should come before setDates, because
 * setDates fires the config's listeners at once.
 */
package com.selrazo.eceasy.widget.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selrazo.eceasy.App
import com.selrazo.eceasy.R
import com.library.base.utils.ScreenUtils
import com.library.base.utils.spans.TextViewFormatter

/**
 * 日历视图
 */
class CalendarView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Base indicator width in pixels. The current page's indicator is five units wide and the
     * others two, so 10dp against 4dp.
     */
    private val unitSize=ScreenUtils.dpToPx(2f)

    /**
     * Read by the click listener, the settle runnable and updateYearMonth. With this value, the
     * label follows the selected date, not the visible page.
     */
    private  val mode=1//非0：年月跟随选中日期；0：跟随当前页

    /**
     * 显示年月的TextView
     */
    private var yearMonthText: TextView? = null

    /**
     * 用于显示日期的 ViewPager2
     */
    private var viewPager: ViewPager2? = null

    /**
     * 用于显示指示器的 LinearLayout
     */
    private var indicatorContainer: LinearLayout? = null

    /**
     * 数据配置
     */
    private var dataConfig: CalendarDataConfig?=null

    /**
     * 初始化视图
     */
    init {
        // Initializers and init blocks run in declaration order, so this runs after unitSize and
        // mode are set but before the two Runnable fields further down are initialized.
        initView(context)
    }

    /**
     * 切换到选中日期所在的页，返回值始终为 -1
     */
    private fun getSelectedPage():Int{
         (viewPager?.adapter as? CalendarAdapter)?.findSelectedPage()?.let{
             // A negative page means no data or no selected date, so the pager stays where it is.
             if(it>=0){
                 viewPager?.setCurrentItem(it)
             }
         }

        return -1
    }

    /**
     * 从给定的日期列表中找出中间的日期。
     *
     * @param dates 包含日期序列的列表。
     * @return 返回一个包含年份和月份的整数数组。如果列表为空或无法确定中间日期，则返回 [-1, -1]。
     */
    private fun findMiddleDate(dates: List<DateAttrs>): Array<Int> {
        // Dates of one week page. A label is derived only when the middle of the page falls in a
        // single month.
        val count = dates.size

        // 检查日期列表是否为空
        if (count <= 0) return arrayOf(-1, -1)

        // 如果列表长度小于或等于2，取第一个日期作为结果
        if (count <= 2) {
            val date = dates[0]
            return arrayOf(date.year, date.month)
        }

        // 对于长度大于2的列表，尝试找到两边相同的中间日期
        val left = dates[count / 2 - 1]
        // For a seven-day week count/2 is 3, so indexes 2 and 3 are compared; for four days,
        // indexes 1 and 2.
        val right = dates[count / 2]

        // 如果中间两个日期的年份和月份相同，则认为这是一个有效的中间日期
        if (left.year == right.year && left.month == right.month) {
            // A week running from the 30th of one month to the 5th of the next has indexes 2 and 3
            // in the later month, so that month is returned.
            return arrayOf(left.year, left.month)
        }

        // 如果无法确定中间日期，则返回 [-1, -1]
        return arrayOf(-1, -1)
    }


    /**
     * 绑定选择监听器
     */
    private fun bindSelectionListener() {
        // initPager sets the adapter just before this, so initView must call initPager first.
        val adapter=viewPager?.adapter as? CalendarAdapter ?: return
        adapter.setListener(object : DateSelectListener{
            override fun onDateSelected(attrs: DateAttrs?) {
                if(mode!=0) {
                    updateYearMonth(adapter)
                }
                // attrs is either the tapped date or the date moved to by updateSelection after a
                // swipe.
                dataConfig?.dateSelectListener?.onDateSelected(attrs)
            }

        })

    }

    /**
     * 重置指示器
     */
    private fun rebuildIndicators(){
        // Old views are cleared first so the indicator count matches the new page count exactly.
        indicatorContainer?.removeAllViews()
        val adapter =viewPager?.adapter

        adapter?.let {
            val count =it.itemCount
            for (i in 0 until count){
                // updateIndicator casts these children to TextView, so this layout's root must be
                // a TextView. Otherwise it throws.
                val view = LayoutInflater.from(context).inflate(R.layout.item_toolbar_indicator,indicatorContainer,false)
                indicatorContainer?.addView(view)
            }
        }

    }

    /**
     * 更新月份年份
     */
    private fun updateYearMonth() {
        // let on a nullable receiver still runs with null, and the is check filters that out.
        viewPager?.adapter.let { adapter ->
            if (adapter is CalendarAdapter) {
                updateYearMonth(adapter)
            }
        }
    }

    /**
     * 初始化 ViewPager2
     */
    private fun initPager() {
        val adapter = CalendarAdapter()
        viewPager?.adapter=adapter
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Indicator and label update at once; moving the selection waits until swiping
                // stops.
                updateIndicator()
                updateYearMonth(adapter)
                // Cancelling the pending run before reposting means several fast page changes lead
                // to a single settle run 200 ms after the last one.
                this@CalendarView.removeCallbacks(settleRunnable)
                this@CalendarView.postDelayed(settleRunnable,200)
            }

        })

    }

    /**
     * 初始化视图
     * @param context 上下文
     */
    private fun initView(context: Context) {
        orientation = VERTICAL
        // The layout is added as a child, not merged; findViewById below searches descendants, so
        // the views are still found.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_calendar, this, false)
        addView(view)
        yearMonthText = findViewById(R.id.tv_year_month)
        viewPager = findViewById(R.id.vp)
        indicatorContainer=findViewById(R.id.indicator_container)
        initPager()
        // Must follow initPager, as it needs the adapter created there.
        bindSelectionListener()
    }

    /**
     * 更新指示器
     */
    private fun updateIndicator(){
        // Child i stands for page i and is compared against this index.
        val index=viewPager?.currentItem?:0
        val container =indicatorContainer

        container?.let {
            val count=it.childCount
            if(count<=0) return@let
            for (idx in 0 until count){
                val view = it.getChildAt(idx) ?:continue
                if(view is TextView){
                    view.isSelected=idx==index
                    val params=view.layoutParams
                    // Reassigning layoutParams makes the new width take effect on the next layout.
                    params.width=if(idx==index) unitSize*5 else unitSize*2
                    view.layoutParams=params
                }else{
                    throw Exception("you need check view instance ")
                }
            }
        }
    }

    private val settleRunnable = Runnable {
        val viewPager = this@CalendarView.viewPager ?: return@Runnable

        val adapter = viewPager.adapter ?: return@Runnable

        if (adapter is CalendarAdapter) {
            val currentIndex = viewPager.currentItem

            // The selected date may sit on another page. updateSelection looks for the same
            // weekIndex on the current page and moves the flag there, so a swipe from a Tuesday
            // lands on a Tuesday.
            val selected = adapter.findSelectedDate()

            // 让 adapter 自己内部处理
            adapter.updateSelection(currentIndex, selected)
            // 通知当前页变化
            dataConfig?.monthChangeListener?.onMonthChanged(currentIndex)
            if(mode!=0){
                updateYearMonth(adapter)
            }
        }
    }

    private val selectPageRunnable=Runnable{
        // getSelectedPage already moves the pager and returns -1, so goToPage does not move it a
        // second time.
        goToPage(getSelectedPage())
    }

    private fun goToPage(position: Int){
        if(position>=0){
            viewPager?.setCurrentItem(position)
        }

    }

    /**
     * 更新年月
     * @param adapter 日历适配器
     */
    private fun updateYearMonth(adapter: CalendarAdapter){
        if(mode==0){
            // A missing page gives an empty list, which findMiddleDate turns into [-1, -1], and
            // the label is left unchanged.
            val day = adapter.getMonth(viewPager?.currentItem?:0).let {
                findMiddleDate(it?: emptyList())
            }
            if (day[0] >= 0 && day[1] >= 0) {
                // Month is treated as zero-based, so 0 is shown as 1.
                val format= App.getContext().getString(
                        R.string.date_year_and_month_font,
                        day[0],
                        day[1] + 1
                )
                TextViewFormatter.setFormattedText(yearMonthText, format)
            }
        }else{
             // With no selected date, the label keeps its previous text.
             val selectDate=adapter.findSelectedDate()
            if(selectDate!=null){
                val format= App.getContext().getString(
                    R.string.date_year_and_month_font,
                    selectDate.year,
                    selectDate.month+1
                )
                TextViewFormatter.setFormattedText(yearMonthText, format)
            }
        }

    }

    /**
     * Uses findSelectedDate, so a selected date flagged isValidDate is not returned.
     */
    fun getCurrentSelectedDateAttrs(): DateAttrs? {
        val adapter = viewPager?.adapter as? CalendarAdapter

        return adapter?.findSelectedDate()
    }


    /**
     * 日历适配器
     */
    class CalendarAdapter : RecyclerView.Adapter<CalendarAdapter.DayViewHolder>() {

        /**星期*/
        private val weekNames = arrayListOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
        /**
         * One inner list per page, read by onBindViewHolder as up to seven columns starting at
         * Sunday. The same DateAttrs objects carry the selection flag.
         */
        private var dates: List<List<DateAttrs>>? = null
        private var listener: DateSelectListener?=null


        /**
         * 创建点击监听器
         * @return 点击监听器
         */
        private fun createClickListener(): View.OnClickListener {
            return object : View.OnClickListener {
                override fun onClick(v: View) {
                    val tag = v.tag
                    if (tag != null && tag is DateAttrs) {
                        // Every page is cleared, not just this one, so through clicks at most one
                        // date stays selected.
                        dates?.forEach { list -> list.forEach {item->item.isSelected = false }}
                        val date =tag
                        date.isSelected=true
                        // A full rebind redraws the previously selected cell on whichever page it
                        // was.
                        notifyDataSetChanged()
                        listener?.onDateSelected(date)
                    }

                }
            }
        }

        /**
         * 获取指定页的日期列表
         * @param index 页索引
         * @return 指定页的日期列表，如果没有数据或索引不小于页数则返回 null
         */
        fun getMonth(index: Int): List<DateAttrs>? {
            val dates=this.dates
            if(dates!=null&&index<dates.size){
                return dates[index]
            }
            return null
        }

        override fun getItemCount(): Int {
            return dates?.size ?: 0
        }

        /**
         * 查找已选中的日期
         * @return 选中的日期，如果未找到则返回 null
         */
        fun findSelectedDate(): DateAttrs? {
            dates?.let {
                for (list in it) {
                    for (item in list) {
                        // A selected date with isValidDate true is skipped here, while
                        // findSelectedPage still counts it.
                        if (item.isSelected&& !item.isValidDate) return item
                    }
                }
            }
            return null
        }

        /**
         * 查找已选中的日期所在的页
         * @return 选中日期所在的页索引，如果未找到则返回 -1
         */
        fun findSelectedPage():Int{
            if(dates.isNullOrEmpty()) return -1

            dates?.forEachIndexed { index,item->
                item.forEach {
                    // return inside forEach leaves the whole function, giving the first page that
                    // holds any selected date.
                    if(it.isSelected) return index
                }
            }

            return -1

        }

        override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
            // Cells are reset first because holders are reused across pages, and a shorter week
            // would otherwise keep old text.
            val borders = arrayListOf<TextView>(
                    holder.itemView.findViewById(R.id.sun),
                    holder.itemView.findViewById(R.id.mon),
                    holder.itemView.findViewById(R.id.tue),
                    holder.itemView.findViewById(R.id.wed),
                    holder.itemView.findViewById(R.id.thu),
                    holder.itemView.findViewById(R.id.fri),
                    holder.itemView.findViewById(R.id.sat)
            )

            borders.forEach {
                it.text = ""
                it.isEnabled = false
                it.isSelected = false
            }

            val row = dates?.get(position)
            // With no row, minOf(-1, 7) is -1 and the loop runs zero times. A row longer than
            // seven shows only its first seven days.
            val count = minOf(row?.size ?: -1, borders.size)

            for (i in 0 until count) {
                val week = row?.get(i)
                borders[i].text =
                        "${weekNames[i]}\n${week?.day ?: ""}"

                // Elvis binds tighter than &&, so a cell is enabled only when the day is active
                // and isValidDate is not true.
                borders[i].isEnabled = week?.isActive ?: false && week?.isValidDate != true
                borders[i].isSelected = week?.isSelected ?: false
                // The click listener reads the DateAttrs from this tag.
                borders[i].tag = week
                borders[i].setOnClickListener(createClickListener())
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
            val view=LayoutInflater.from(parent.context).inflate(R.layout.item_toolbar_calendar, parent, false)
            return DayViewHolder(view)
        }

        /**
         * 更新选中项
         * @param index 页索引
         * @param selected 当前选中的日期
         */
        fun updateSelection(index: Int, selected: DateAttrs?) {
            val selected = selected ?: return

            val dates = this.dates ?: return
            if (dates.isEmpty() || index >= dates.size || index < 0) return

            val list = this.dates?.get(index) ?: return
            val model = list.firstOrNull {
                // Matches on weekIndex, which must be within 1..7, and only among active days not
                // flagged isValidDate. With no match, the selection stays as it is.
                it.weekIndex == selected.weekIndex &&
                        (selected.weekIndex in 1..7 && it.isActive && !it.isValidDate)
            } ?: return

            val old = findSelectedDate()
            val isSameDate = old?.let {
                it.year == model.year && it.month == model.month && it.day == model.day
            } ?: false

            // Returning on the same date keeps the listener from firing again when the settle run
            // has nothing to move.
            if (isSameDate) return

            // old comes from findSelectedDate, so a selected date flagged isValidDate keeps its
            // flag here.
            old?.isSelected = false
            model.isSelected = true

            listener?.onDateSelected(model)
            notifyDataSetChanged()
        }

        /**
         * 设置日期列表
         * @param dateList 日期列表
         */
        fun setDates(dateList: List<List<DateAttrs>>?) {
            // The list is stored as given, and selection flags are later set on its DateAttrs
            // objects.
            this.dates = dateList
            notifyDataSetChanged()
        }

        /**
         * 设置监听器
         * @param listener 监听器
         */
        fun setListener(listener: DateSelectListener?) {
            this.listener = listener
        }

        class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Returns this so calls can be chained.
     */
    fun withDataConfig(config: CalendarDataConfig?) : CalendarView{
            dataConfig= config
        return this
    }

   fun setDates(list:List<DateAttrs>?):CalendarView{
       (viewPager?.adapter as? CalendarAdapter)?.let {adapter->
           val dates = CalendarDateUtils.instance.splitIntoWeeks(list)
           // The adapter must hold the new weeks before the label, indicators and page count below
           // are read.
           adapter.setDates(dates)
           updateYearMonth()
           rebuildIndicators()
           // Must follow rebuildIndicators, since it only sizes indicator views that already
           // exist.
           updateIndicator()
           // Reports the current selection, possibly null, right after data is set.
           dataConfig?.dateSelectListener?.onDateSelected(getCurrentSelectedDateAttrs())
           val isEmpty=adapter.itemCount<=0
           // True when the list produced no pages.
           dataConfig?.toggleListener?.onToggle(isEmpty)
           removeCallbacks(selectPageRunnable)
           // Posted after a delay, like the settle run. Reposting cancels any pending jump from an
           // earlier call.
           postDelayed(selectPageRunnable,200)
       }
       return this
   }
}
