/*
 * Adapts a no-argument Kotlin lambda to a Runnable so a Handler can post it.
 */
package com.selrazo.eceasy.ui.setting

internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
