/*
 * Final success step of reverseGeocode, run on the main thread: optionally stores the name as
 * LocationInfo.currentAddress, which notifies observers, calls the last-address hook, then the
 * callback.
 */
package com.selrazo.eceasy.location

import com.library.base.utils.Logger.debug
import io.reactivex.rxjava3.functions.Consumer

internal class AddressSuccessConsumer(
    private val updateCurrent: Boolean,
    private val updateLast: Boolean,
    private val onSuccess: ((address: String) -> Unit)?
) : Consumer<String> {

    override fun accept(it: String) {
        if (updateCurrent) {
            LocationInfo.currentAddress = it
        }
        if (updateLast) {
            LocationInfo.onLastAddressChanged(it)
        }
        debug("=== getCurrentAddress :  $it")
        onSuccess?.invoke(it)
    }

}
