/*
 * Reports a named event with an integer code and an optional payload.
 */
package com.selrazo.eceasy.widget.calendar

/**
 * 事件回调
 */
interface EventCallback {
    fun onEvent(eventName: String?, eventCode: Int, data: Any?)
}
