/*
 * Builds a booking panel: a calendar view driven by a CalendarDataConfig, plus a three-column grid
 * of time periods shown by CalendarAdapter. Calendar and grid callbacks first update this layout's
 * own selectedDate and selectedTime and the header texts, then forward to the matching listener in
 * the CalendarLayoutBinder. The binder is read only when a callback fires, so it can be set after
 * construction. The reservation button reports the stored date and period together.
 */
package com.selrazo.eceasy.widget.calendar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.BookPeriodModel
import com.library.base.app.AppGlobals
import com.library.base.utils.DateFormatUtils
import com.library.base.utils.ScreenUtils
import com.library.base.utils.click.ClickDebouncer
import com.library.base.utils.spans.TextViewFormatter

/**
 * 预约时间
 */
class CalendarViewLayout : LinearLayout {

	//选择的时间段
	private var selectedTime: BookPeriodModel? = null

	//日历的时间
	private var selectedDate: DateAttrs? = null

	//配置参数
	private var dataConfig: CalendarDataConfig? = null

	//布局配置
	private var layoutDataConfig: CalendarLayoutBinder? = null

	//时间段列表
	private var recyclerView: RecyclerView? = null

	//占位大小
	private class CalendarItemSpacing : RecyclerView.ItemDecoration() {
		//左右间距
		private val sideSpacing = ScreenUtils.dpToPx(6f)

		//底部间距
		private val bottomSpacing = ScreenUtils.dpToPx(12f)

		/**
		 * Each item gets 6dp on both sides and 12dp below, so neighbouring items sit 12dp apart.
		 */
		override fun getItemOffsets(
			outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
		) {
			super.getItemOffsets(outRect, view, parent, state)

			outRect.bottom = bottomSpacing
			outRect.left = sideSpacing
			outRect.right = sideSpacing
		}
	}

	//时间段的adapter
	class CalendarAdapter : RecyclerView.Adapter<CalendarAdapter.ItemViewHolder>() {

		/**
		 * The holder keeps no view references; views are looked up on every bind.
		 */
		class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

		//数据
		private var timeList: List<BookPeriodModel>? = null

		//选择的时间
		private var selectedModel: BookPeriodModel? = null

		//点击监听
		private var itemListener: OnItemSelectListener? = null

		//点击接口
		interface OnItemSelectListener {
			/**
			 * Receives null when the click left nothing selected.
			 */
			fun onTimeSelected(model: BookPeriodModel?)
		}

		//点击监听器
		private fun createItemClickListener() = object : View.OnClickListener {
			// The tag holds the adapter position set during bind. A click clears every flag and
			// then inverts the clicked item, so clicking the selected item deselects it, as with
			// radio buttons that can be turned off.
			override fun onClick(v: View?) {
				val tag: Any? = v?.tag
				if (tag == null || tag !is Int) {
					return
				}

				//选择的对象
				selectedModel = null

				//当前的选择
				timeList?.get(tag)?.let {
					//切换状态
					val current = it.isSelect

					//全部置为false
					timeList?.forEach { item -> item.isSelect = false }

					//修改这条数据
					it.isSelect = !current

					//选择的对象
					selectedModel = it
					if (!it.isSelect) {
						selectedModel = null
					}

					//刷新列表
					notifyDataSetChanged()

					//回调上面,当前的选择就是要返回的数据
					itemListener?.onTimeSelected(if (it.isSelect) selectedModel else null)
				}
			}
		}

		//选择的时间
		fun getSelectedItem(): BookPeriodModel? {
			// Selection is read from the model flags, so a model already flagged in a new list
			// counts as selected. The first flagged model wins.
			timeList?.let { list ->
				list.forEach {
					if (it.isSelect) {
						return it
					}
				}
			}
			return null
		}

		override fun getItemCount(): Int {
			return timeList?.size ?: 0
		}

		/**
		 * Holders are recycled, so every field is reset before the model's state is applied.
		 */
		override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
			val llItemRoot: View = holder.itemView.findViewById(R.id.icTextFrame)
			val tvTime: TextView = holder.itemView.findViewById(R.id.icTextTag)
			val tvReservationFull: TextView = holder.itemView.findViewById(R.id.icTextState)

			//默认状态
			tvTime.text = ""
			tvReservationFull.visibility = View.GONE
			tvTime.isSelected = false
			tvTime.isEnabled = false
			llItemRoot.isEnabled = false
			llItemRoot.tag = position

			//列表数据
			timeList?.get(position)?.let {
				//时间段
				tvTime.text = it.beginFirstTime ?: ""
				//选择
				tvTime.isSelected = it.isSelect
				//可用
				tvTime.isEnabled = it.isActive
				// A disabled root consumes touches without calling its click listener, so inactive
				// periods cannot be chosen.
				llItemRoot.isEnabled = it.isActive
				//选择样式
				if (it.isSelect) {
					llItemRoot.setBackgroundColor(AppGlobals.instance.getColor(R.color.ti_FFF25022))
				} else {
					llItemRoot.setBackgroundColor(AppGlobals.instance.getColor(R.color.ti_FFFBFAFA))
				}
				//不可用显示标记
				tvReservationFull.visibility = if (!it.isActive) View.VISIBLE else View.GONE
			}
			//监听
			llItemRoot.setOnClickListener(createItemClickListener())
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
			val itemView = LayoutInflater.from(parent.context)
				.inflate(R.layout.rv_item_calendar, parent, false)
			return ItemViewHolder(itemView)
		}

		/**
		 * Replacing the list drops any previous selection, unless the new models carry isSelect.
		 */
		fun setTimeList(timeList: List<BookPeriodModel>?) {
			this.timeList = timeList
			this.notifyDataSetChanged()
		}

		//选择的值
		fun setItemSelectListener(itemListener: OnItemSelectListener?) {
			this.itemListener = itemListener
		}
	}

	//获取数据源
	fun getCalendarViewDataConfig(): CalendarDataConfig? {
		return dataConfig
	}

	//设置布局绑定
	fun setLayoutDataConfig(config: CalendarLayoutBinder?): CalendarViewLayout {
		this.layoutDataConfig = config
		return this
	}

	//获取数据源
	fun getCalendarViewLayoutDataConfig(): CalendarLayoutBinder? {
		return layoutDataConfig
	}

	//获取选择的内容
	fun getTimeSelectObj(): BookPeriodModel? {
		// Returns null unless the grid's adapter is a CalendarAdapter.
		recyclerView?.adapter?.let {
			if (it is CalendarAdapter) {
				return it.getSelectedItem()
			}
		}
		return null
	}

	//选择预定
	fun setReservationVisibility(visibility: Int): CalendarViewLayout {
		findViewById<View>(R.id.calReservationFrame)?.visibility = visibility
		return this
	}

	//点击预约
	fun setConfirmClickListener(listener: OnClickListener): CalendarViewLayout {
		findViewById<View>(R.id.calDoneButton)?.setOnClickListener(listener)
		return this
	}

	//可选时段
	fun setPeriodList(list: List<BookPeriodModel>?): CalendarViewLayout {
		// Refreshing the selected time afterwards syncs the header text and button state with
		// whatever the new list has flagged.
		recyclerView?.adapter?.let {
			if (it is CalendarAdapter) {
				it.setTimeList(list)
				//刷新选择的时间
				initSelectedTime()
			}
		}
		return this
	}

	//提示
	fun setTipText(tip: String?): CalendarViewLayout {
		TextViewFormatter.setFormattedText(findViewById<TextView>(R.id.calHintForm), tip)
		return this
	}

	private fun bindVisibilityListener() {
		// Shows or hides the reservation frame before forwarding the toggle.
		dataConfig?.setToggleListener(object : ToggleListener {
			override fun onToggle(isChecked: Boolean) {
				setReservationVisibility(if (isChecked) View.VISIBLE else View.GONE)

				//切换的回调
				layoutDataConfig?.toggleListener?.onToggle(isChecked)
			}
		})
	}

	//月份回调
	private fun bindIndexListener() {
		dataConfig?.setMonthChangeListener(object : MonthChangeListener {
			override fun onMonthChanged(monthSerial: Int) {

				//监听回调
				layoutDataConfig?.monthChangeListener?.onMonthChanged(monthSerial)
			}
		})
	}

	private fun bindDateChangeListener() {
		dataConfig?.setDateSelectListener(object : DateSelectListener {
			// The date is stored here so a later reservation click can report it.
			override fun onDateSelected(dateAttrs: DateAttrs?) {
				//自己也要修改
				setTextDate(dateAttrs)
				selectedDate = dateAttrs
				//监听回调
				layoutDataConfig?.dateSelectListener?.onDateSelected(dateAttrs)
			}
		})
	}

	private fun bindAdapterListener() {
		recyclerView?.adapter?.let {
			if (it is CalendarAdapter) {
				it.setItemSelectListener(object : CalendarAdapter.OnItemSelectListener {
					// The period is stored here for the reservation click. A null model disables
					// the button through setTextTime.
					override fun onTimeSelected(model: BookPeriodModel?) {
						//同样修改自己
						setTextTime(model)
						selectedTime = model
						//监听回调
						layoutDataConfig?.timeSelectListener?.onTimeSelected(model)
					}
				})
			}
		}
	}

	private fun bindReservationClick() {
		//预约
		findViewById<TextView>(R.id.calReservationButton)?.let {
			// Debounced, and reports the button along with the date and period stored at the
			// moment of the click.
			ClickDebouncer.setDebouncedClickListener(it) {
				//点击回调
				layoutDataConfig?.periodClickListener?.onPeriodClick(
					view = it,
					dateAttrs = selectedDate,
					model = selectedTime
				)
			}
		}
	}

	private fun bindCloseClick() {
		findViewById<View>(R.id.calCloseFrame)?.setOnClickListener(object :
			OnClickListener {
			// The close action forwards a null view.
			override fun onClick(v: View?) {
				//点击回调
				layoutDataConfig?.clickListener?.onClick(null)
			}
		})
	}

	/**
	 * The shorter constructors chain down to the four-argument one, which alone calls initView.
	 */
	constructor(context: Context) : this(context, null)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
		context,
		attrs,
		defStyleAttr,
		0
	)

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int,
		defStyleRes: Int,
	) : super(context, attrs, defStyleAttr, defStyleRes) {
		initView(context)
	}

	private fun initView(context: Context) {
		orientation = VERTICAL

		//布局
		val content = LayoutInflater.from(context)
			.inflate(R.layout.cl_include_calendar, this, false)
			.also { addView(it) }

		//组件
		val calendarView: CalendarView? = content.findViewById(R.id.calendarView)
		recyclerView = findViewById(R.id.calAdapterView)

		//初始化参数配置
		dataConfig = CalendarDataConfig().apply {
			setCalendarView(calendarView)
		}

		//基础布局
		recyclerView?.layoutManager = GridLayoutManager(context, 3)
		recyclerView?.addItemDecoration(CalendarItemSpacing())
		// The adapter must be in place before bindAdapterListener, which reads it.
		recyclerView?.adapter = CalendarAdapter()

		//月份回调
		bindIndexListener()
		//日期选择回调
		bindDateChangeListener()
		//时间段回调
		bindAdapterListener()
		//预约
		bindReservationClick()
		//显示切换回调
		bindVisibilityListener()
		//关闭
		bindCloseClick()

		//日期
		initSelectedDate()

		//时间段
		initSelectedTime()
	}

	//配置中选择的日期
	private fun initSelectedDate() {
		selectedDate = dataConfig?.selectedDate
		setTextDate(selectedDate)
	}

	//当前选择的时间段
	private fun initSelectedTime() {
		selectedTime = getTimeSelectObj()
		setTextTime(selectedTime)
	}

	//显示日期选择内容
	private fun setTextDate(dateAttrs: DateAttrs?) {
		// A null date becomes an empty string before Chinese formatting.
		val dateStr = CalendarDateUtils.formatDate(dateAttrs)
		DateFormatUtils.formatChineseDate(dateStr ?: "").let {
			findViewById<TextView>(R.id.calTextDate)?.text = it
		}
	}

	//显示时间段内容
	private fun setTextTime(model: BookPeriodModel?) {
		// The reservation button is enabled only when the chosen period has non-empty text.
		val timeStr = model?.beginFirstTime ?: ""

		//显示时间
		findViewById<TextView>(R.id.calTextTime)?.text = timeStr

		//按钮状态
		findViewById<TextView>(R.id.calReservationButton)?.let { it.isEnabled = timeStr.isNotEmpty() }
	}
}
