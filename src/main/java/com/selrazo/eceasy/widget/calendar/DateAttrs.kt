package com.selrazo.eceasy.widget.calendar

/**
 * 日期数据
 */
data class DateAttrs(
        val year: Int,
        val month: Int,
        val day: Int,
        /**
         * 所属星期
         */
        val weekIndex: Int,     //从1开始
        /**
         * 时分秒
         */
        var hour: Int = 0,
        var minute: Int = 0,
        var second: Int = 0,
        /**
         * 选中状态
         */
        var isSelected: Boolean = false,
        /**
         * 有效日期
         */
        var isActive: Boolean = false,
        /**
         * 是否为上月或下月的游离时间
         */
        var isValidDate: Boolean = false
)
