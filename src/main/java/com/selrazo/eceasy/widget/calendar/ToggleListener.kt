/*
 * Called with true when the popup opens and false when it hides.
 */
package com.selrazo.eceasy.widget.calendar

/**
 * 弹窗弹出隐藏监听
 */
interface ToggleListener {
    fun onToggle(isOpen: Boolean)
}
