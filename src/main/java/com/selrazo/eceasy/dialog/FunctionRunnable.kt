/*
 * Wraps a no-argument Kotlin function as a Runnable that calls it.
 */
package com.selrazo.eceasy.dialog

class FunctionRunnable(
    private val function: () -> Unit
) : Runnable {
    override fun run() {
        function()
    }
}
