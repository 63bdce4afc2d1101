/*
 * Turns a fetched place into a success callback carrying its coordinates; this relies on the
 * LAT_LNG field that fetchPlaceDetail requests.
 */
package com.selrazo.eceasy.location

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.library.base.utils.Logger.debug

internal class PlaceDetailSuccessListener(private val listener: LocationResultListener?) :
    OnSuccessListener<FetchPlaceResponse> {

    override fun onSuccess(response: FetchPlaceResponse) {
        val place = response.place
        debug("==getDetailByPlaceId:  ${place.id}  ${place.name}  ${place.address} ")
        val latLng = place.latLng
        // A null latLng still counts as success, with null coordinates.
        listener?.onLocationSuccess(latLng?.latitude, latLng?.longitude)
    }

}
