/*
 * Converts between calendar date records and "yyyy-MM-dd" strings, and turns a list of bookable
 * day records into whole weeks for display. buildCalendarDates parses each record, marks the first
 * working day as selected, and pads the ends with padWeeks. splitIntoWeeks then slices the result
 * into rows of seven. Two helpers read the leading part of period strings such as "09:00~10:00".
 */
package com.selrazo.eceasy.widget.calendar

import com.selrazo.eceasy.model.CalendarDateModel
import com.library.base.utils.DateFormatUtils
import com.library.base.utils.Logger

class CalendarDateUtils {

	//方法实现
	companion object instance {

		//将对象转字符串：数据列表 -> 传出"yyyy-MM-dd"
		fun formatDate(dateAttrs: DateAttrs?): String? {
			if (dateAttrs == null) {
				return null
			}

			// Month is stored zero-based, so it is shifted here; month 8 and day 5 give "09" and
			// "05".
			val month = dateAttrs.month + 1
			val day = dateAttrs.day

			val monthStr = if (month < 10) "0$month" else month.toString()
			val dayStr = if (day < 10) "0$day" else day.toString()

			return dateAttrs.year.toString() + "-" + monthStr + "-" + dayStr
		}

		//将字符串转对象：数据列表 -> 传入"yyyy-MM-dd"
		fun parseDateSafe(str: String?): DateAttrs? {
			try {
				// Any exception from parsing is logged and turned into null.
				return parseDate(str)
			} catch (e: Exception) {
				Logger.printException(e)
			}
			return null
		}

		//将字符串转对象：数据列表 -> 传入"yyyy-MM-dd"
		fun parseDate(str: String?): DateAttrs {
			//字符串转时间戳
			val timestamp = DateFormatUtils.parseTime(str, "yyyy-MM-dd")

			//时间戳转时间对象
			val year: Int
			val month: Int
			val day: Int
			val weekIndex: Int

			//实例化对象
			val calendar = CalendarDateUtils2.helper.getDateFieldsAt(timestamp)
			// The helper returns the fields in the order year, month, day, week index.
			year = calendar[0]
			month = calendar[1]
			day = calendar[2]
			weekIndex = calendar[3]

			//转换时间对象
			return DateAttrs(
				year,
				month,
				day,
				weekIndex,
				isSelected = false,
				isActive = false,
				isValidDate = false
			)
		}

		//构建对象的使用数据：数据列表 -> 传出
		fun buildCalendarDates(timeInfo: List<CalendarDateModel>?): List<DateAttrs>? {
			// Null or empty input yields null, not an empty list.
			if (timeInfo == null || timeInfo.isEmpty()) {
				return null
			}

			//数据回传
			var results: ArrayList<DateAttrs>? = ArrayList()

			try {
				//开始赋值
				var ind = 0
				timeInfo.forEach {
					//计数可用日期
					if (it.isInWork) {
						++ind
					}
					//转换日期
					val newItem = parseDate(it.date)
					// Only the first working day is selected: ind reaches 1 at that record, and
					// later non-working records with ind still 1 fail the isInWork check.
					newItem.isSelected = (ind == 1 && it.isInWork)
					newItem.isActive = it.isInWork
					results?.add(newItem)
				}

				//没有可用的日期
				if (ind <= 0) {
					// With no working day the result becomes null, and padWeeks passes null
					// straight through.
					results = null
				}

				//自动填补日期
				results = padWeeks(results)

			} catch (ignore: Exception) {
				results = null
				Logger.printException(ignore)
			}
			//返回值
			return results
		}

		//将数组自动调整，按周算新的数组：静态初始日期 -> 传入
		fun padWeeks(list: ArrayList<DateAttrs>?): ArrayList<DateAttrs>? {
			//数据校验
			if (list == null || list.isEmpty()) {
				// The list is padded in place, and the same instance is returned.
				return list
			}

			//取出第一个
			val first = list[0]

			//当前索引
			var startIndex = first.weekIndex
			// Week index runs from 1 to 7. For a first day with index 4, offsets -1, -2 and -3 are
			// each inserted at position 0, so the days stay in ascending order.
			val sy = first.year
			val sm = first.month
			val sd = first.day

			//前置补齐：静态初始日期 -> 传入
			if (startIndex != 1) {
				//补齐
				for (i in 1 until startIndex) {
					//偏移日期
					val prevCalendar = CalendarDateUtils2.helper.createCalendar(sy, sm, sd, 0 - i)
					//实例化对象
					val calendar = CalendarDateUtils2.helper.getDateFields(prevCalendar)
					//转换时间对象，标记为补齐
					val attr = DateAttrs(
						calendar[0],
						calendar[1],
						calendar[2],
						calendar[3],
						isSelected = false,
						isActive = false,
						isValidDate = true
					)
					//添加到第一个
					list.add(0, attr)
				}
			}

			//最后一个
			val last = list.last()

			//当前索引
			startIndex = last.weekIndex
			// For a last day with index 5, offsets +1 and +2 fill indexes 6 and 7. Only the two
			// ends are padded, so gaps inside the list remain.
			val ey = last.year
			val em = last.month
			val ed = last.day

			//后续补齐
			if (startIndex != 7) {
				//补齐
				for (i in startIndex + 1..7) {
					//偏移日期
					val nextCalendar = CalendarDateUtils2
						.helper
						.createCalendar(ey, em, ed, i - startIndex)
					//实例化对象
					val calendar = CalendarDateUtils2.helper.getDateFields(nextCalendar)
					//转换时间对象，标记为补齐
					val attr = DateAttrs(
						calendar[0],
						calendar[1],
						calendar[2],
						calendar[3],
						isSelected = false,
						isActive = false,
						isValidDate = true
					)
					//添加到最后一个
					list.add(attr)
				}
			}
			return list
		}

		//按照周分开：数据列表 -> 传入
		fun splitIntoWeeks(list: List<DateAttrs>?): ArrayList<ArrayList<DateAttrs>> {
			val attrLis = ArrayList<ArrayList<DateAttrs>>()
			var currentSub: ArrayList<DateAttrs>? = null
			var ind = 0

			// Every seventh element opens a new row. A length that is not a multiple of seven
			// leaves a shorter last row, and null input gives an empty list.
			list?.forEach {
				//从第一个开始的轮回
				val len = ind++ % 7

				//每7个数据，重新检验
				if (len == 0) {
					//直接更新
					currentSub = ArrayList()
					//填入
					attrLis.add(currentSub!!)
				}

				currentSub?.add(it)
			}

			return attrLis
		}


		//取第一段时间
		@JvmStatic
		fun firstColonSegment(str: String?): String? {
			if (str == null) {
				return null
			}
			// If there is no ":", the string is returned whole. Otherwise the first "~" part is
			// returned when it is non-empty: "09:00~10:00" gives "09:00".
			if (str.isEmpty()) {
				return str
			}
			//是否存在
			if (str.contains(":")) {
				//按照符号分段
				val fs: Array<String> = str.split("~".toRegex()).toTypedArray()
				//取第一个有效数据
				if (fs.isNotEmpty()) {
					//第一个文本
					val first = fs[0]
					//非空
					if (first.isNotEmpty()) {
						return first
					}
				}
			}
			return str
		}


		//取出第一段时间
		@JvmStatic
		fun parseLeadingInt(str: String?, defLeading: Int): Int {
			//默认时间
			var leadingTimes = defLeading
			//空串
			if (str == null) {
				return leadingTimes
			}
			if (str.isEmpty()) {
				return leadingTimes
			}
			//是否存在
			if (str.contains("~")) {
				//按照符号分段
				val fs: Array<String> = str.split("~".toRegex()).toTypedArray()
				//取第一个有效数据
				if (fs.isNotEmpty()) {
					//第一个文本
					val first = fs[0]
					//非空
					if (first.isNotEmpty()) {
						//时间判断
						if (first.contains(":")) {
							//分割时间
							val times: Array<String> = first.split(":".toRegex()).toTypedArray()
							//是有值
							if (times.isNotEmpty()) {
								// With "~" present, "09:30~10:00" yields 9 from the hour before
								// ":".
								val firstTime = times[0]
								if (firstTime.isNotEmpty()) {
									try {
										leadingTimes = firstTime.toInt()
									} catch (e: Exception) {
										Logger.printException(e)
									}
								}
							}
						} else {
							//时间转换
							try {
								// A first segment without ":" is parsed whole, so "9~10" yields 9.
								leadingTimes = first.toInt()
							} catch (e: Exception) {
								Logger.printException(e)
							}
						}
					}
				}
			} else {
				//没有分隔符~
				if (str.contains(":")) {
					//分割时间
					val times = str.split(":".toRegex()).toTypedArray()
					//是有值
					if (times.isNotEmpty()) {
						// Without "~", only a string containing ":" is parsed. "9" keeps
						// defLeading, and a failed parse also leaves the default.
						val firstTime = times[0]
						if (firstTime.isNotEmpty()) {
							try {
								leadingTimes = firstTime.toInt()
							} catch (e: Exception) {
								Logger.printException(e)
							}
						}
					}
				}
			}
			//返回
			return leadingTimes
		}
	}
}
