/*
 * No-op completion action passed to subscribe in LocationHelper.reverseGeocode.
 */
package com.selrazo.eceasy.location

import io.reactivex.rxjava3.functions.Action

internal object EmptyAction : Action {

    override fun run() {
    }

}
