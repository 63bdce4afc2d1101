/*
 * Process-wide store of location state: current address and coordinates live in memory and notify
 * registered LocationObserver instances, while last address and last coordinates persist through
 * AccountStore and fall back to built-in defaults when nothing is stored.
 */
package com.selrazo.eceasy.location

import android.text.TextUtils
import androidx.collection.arrayMapOf
import com.selrazo.eceasy.util.AccountStore
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object LocationInfo {
    @JvmField val instance = this

    fun getInstance() = this

    /**
     * Keyed observers; registering a key again replaces the earlier observer.
     */
    private val listeners = arrayMapOf<String, LocationObserver>()
    private var defaultLatitude = 22.29593
    private var defaultLongitude = 114.16933

    var currentAddress: String? = null
        set(value) {
            field = value
            notifyAddressListeners()
        }

    /**
     * Only longitude has a notifying setter, so observers see both coordinates once longitude is
     * set; LocationHelper sets latitude first.
     */
    var latitude: Double? = null
    var longitude: Double? = null
        set(value) {
            field = value
            notifyLocationListeners()
        }

    var detailAddress: String? = null

    val defaultAddress =
        "Canton Road opposite to Ocean Center, Tsim Sha Tsui., Tsim Sha Tsui, 香港"
    /**
     * Reads the store on each access; the field is returned only when nothing is stored.
     */
    var lastAddress = defaultAddress
        get() {
            val string = AccountStore.getMerchantString("last_address")
            if(TextUtils.isEmpty(string)) {
                return field
            }
            return string
        }
        set(value) {
            field = value
            AccountStore.putMerchantString("last_address", value)
        }

    /**
     * Fixed box that LocationHelper widens with the last known point to bias place search.
     */
    val bounds =
        LatLngBounds(LatLng(22.053787, 113.361565), LatLng(22.778217, 114.365051))
    /**
     * The setter also replaces the in-memory fallback, so the new value is returned even when the
     * store reads back empty.
     */
    var lastLatitude: Double
    get() {
        val string = AccountStore.getMerchantString("last_lat")
        if(TextUtils.isEmpty(string)) {
            return defaultLatitude
        }
        return string.toDouble()
    }
    set(value) {
        defaultLatitude = value
        AccountStore.putMerchantString("last_lat",value.toString())
    }
    var lastLongitude: Double
    get() {
        val string = AccountStore.getMerchantString("last_long")
        if(TextUtils.isEmpty(string)) {
            return defaultLongitude
        }
        return string.toDouble()
    }
    set(value) {
        defaultLongitude = value
        AccountStore.putMerchantString("last_long",value.toString())
    }
    /**
     * Empty hooks; LocationHelper and the consumers call them after updates.
     */
    fun onAddressChanged(value: String?) {

    }

    fun onLatitudeChanged(value: Double?) {

    }

    fun onLongitudeChanged(value: Double?) {

    }

    fun onLastAddressChanged(value: String?) {

    }

    fun registerListener(key: String, observer: LocationObserver) {
        if (listeners.containsKey(key)) {
            listeners.remove(key)
        }
        listeners[key] = observer
    }

    fun unregisterListener(key: String) {
        listeners.remove(key)
    }

    private fun notifyAddressListeners() {
        for (listener in listeners.values) {
            listener.onAddressChanged(currentAddress)
        }
    }

    private fun notifyLocationListeners() {
        for (listener in listeners.values) {
            listener.onLocationChanged(latitude, longitude)
        }
    }
}
