/*
 * Callback pair for a dialog's confirm action and its cancel action.
 */
package com.selrazo.eceasy.dialog

interface DialogActionListener {
    fun onConfirm()
    fun cancel()
}
