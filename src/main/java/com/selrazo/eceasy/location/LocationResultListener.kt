/*
 * Receives coordinates or an error message from location and place lookups.
 */
package com.selrazo.eceasy.location

interface LocationResultListener {

    fun onLocationSuccess(lat: Double?, lon: Double?)

    fun onLocationError(message: String?)

}
