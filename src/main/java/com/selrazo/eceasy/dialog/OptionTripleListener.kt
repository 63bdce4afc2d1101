/*
 * Sends bottom-dialog indices 0, 1 and 2 to the first, second and third callbacks; other indices
 * and null callbacks do nothing.
 */
package com.selrazo.eceasy.dialog

internal class OptionTripleListener(private val onFirst: (() -> Unit)?,
    private val onSecond: (() -> Unit)?,
    private val onThird: (() -> Unit)?) : SelectFromBottomDialog.ItemSelectListener {
    override fun onItemSelected(index: Int) {
        when (index) {
            0 -> onFirst?.invoke()
            1 -> onSecond?.invoke()
            2 -> onThird?.invoke()
        }
    }
}
