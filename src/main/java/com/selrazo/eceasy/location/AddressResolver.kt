/*
 * Mapping step of reverseGeocode that turns the geocoder's first Address into a display name. It
 * runs on the io scheduler, before observeOn, so LocationInfo.detailAddress and onDetailSuccess
 * are updated off the main thread before the name is emitted downstream.
 */
package com.selrazo.eceasy.location

import android.location.Address
import com.library.base.utils.Logger.debug
import io.reactivex.rxjava3.functions.Function

internal class AddressResolver(
    private val updateLast: Boolean,
    private val onDetailSuccess: ((address: String) -> Unit)?
) : Function<List<Address>, String> {

    override fun apply(list: List<Address>): String {
        val firstAddress = list.first()
        var maxAddress: MutableList<String> = ArrayList()
        // maxAddressLineIndex is -1 when the address has no lines, so the loop is skipped and
        // detailAddress stays empty.
        val size: Int = firstAddress.maxAddressLineIndex
        for (i in 0..size) {
            maxAddress.add(firstAddress.getAddressLine(i))
        }
        var detailAddress = ""
        if (maxAddress.isNotEmpty()) {
            // The last collected line is taken as the full detail text.
            detailAddress = maxAddress[maxAddress.size - 1]
            LocationInfo.detailAddress = detailAddress
            if (updateLast) {
                LocationInfo.onAddressChanged(detailAddress)
            }
            onDetailSuccess?.invoke(detailAddress)
        }
        var featureName = firstAddress.featureName
        if (featureName == null) {
            featureName = detailAddress
        }
        debug("===通过经纬度获取地址 = $featureName   ,detail = ${LocationInfo.detailAddress}  ")
        // Short names are replaced by the detail line without country, region and city
        if (featureName.length < 3) {
            // Example: featureName "12", detail "12 Road A, CityB, CountryC", locality CityB and
            // country CountryC give "12 Road A, , ".
            var address = detailAddress
            address = address.replace(firstAddress.countryName ?: "", "")
            address = address.replace(firstAddress.adminArea ?: "", "")
            address = address.replace(firstAddress.locality ?: "", "")
            featureName = address
            debug("====$featureName")
        }
        return featureName
    }

}
