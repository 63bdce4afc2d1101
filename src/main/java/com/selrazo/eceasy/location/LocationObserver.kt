/*
 * Receives LocationInfo change notifications for current address and coordinates.
 */
package com.selrazo.eceasy.location

interface LocationObserver {

    fun onAddressChanged(newAddress: String?)

    fun onLocationChanged(latitude: Double?, longitude: Double?)

}
