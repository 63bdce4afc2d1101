/*
 * Adapts SearchDialog callbacks to optional lambdas: confirm forwards the given name and cancel
 * runs the cancel action. A null lambda skips the call.
 */
package com.selrazo.eceasy.dialog

internal class InputDialogListener(private val onCancelAction: (() -> Unit)?,
    private val onConfirmAction: ((String) -> Unit)?) : SearchDialog.SearchCallback {
    override fun onConfirm(name: String) {
        onConfirmAction?.invoke(name)
    }

    override fun onCancel() {
        onCancelAction?.invoke()
    }
}
