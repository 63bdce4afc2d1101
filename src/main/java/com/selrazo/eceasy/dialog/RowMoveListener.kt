/*
 * Forwards MoveDirectoryDialog's addFavorite and onMove calls to optional lambdas, passing both
 * integer arguments unchanged; a null lambda ignores the call.
 */
package com.selrazo.eceasy.dialog

internal class RowMoveListener(private val onAddFavorite: ((Int, Int) -> Unit)?,
    private val onMoveItem: ((Int, Int) -> Unit)?) : MoveDirectoryDialog.DirectoryActionListener {
    override fun addFavorite(a: Int, b: Int) {
        onAddFavorite?.invoke(a, b)
    }

    override fun onMove(a: Int, b: Int) {
        onMoveItem?.invoke(a, b)
    }
}
