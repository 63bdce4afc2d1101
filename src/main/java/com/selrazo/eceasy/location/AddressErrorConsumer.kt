/*
 * Handles reverse-geocoding failures: logs them and hands the message, empty when null, to the
 * optional callback.
 */
package com.selrazo.eceasy.location

import com.library.base.utils.Logger.debug
import io.reactivex.rxjava3.functions.Consumer

internal class AddressErrorConsumer(
    private val onError: ((msg: String) -> Unit)?
) : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        debug("=== getCurrentAddress=fail===${it.message}")
        onError?.invoke(it.message?:"")
    }

}
