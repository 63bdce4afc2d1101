/*
 * Sends bottom-dialog index 0 to the first callback and index 1 to the second; other indices and
 * null callbacks do nothing.
 */
package com.selrazo.eceasy.dialog

internal class BinaryChoiceListener(private val onFirst: (() -> Unit)?,
    private val onSecond: (() -> Unit)?) : SelectFromBottomDialog.ItemSelectListener {
    override fun onItemSelected(index: Int) {
        when (index) {
            0 -> onFirst?.invoke()
            1 -> onSecond?.invoke()
        }
    }
}
