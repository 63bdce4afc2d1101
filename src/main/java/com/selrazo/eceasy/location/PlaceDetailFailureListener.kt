/*
 * Forwards a failed place-detail fetch to the listener as an error carrying the exception message.
 */
package com.selrazo.eceasy.location

import com.google.android.gms.tasks.OnFailureListener

internal class PlaceDetailFailureListener(private val listener: LocationResultListener?) :
    OnFailureListener {

    override fun onFailure(e: Exception) {
        listener?.onLocationError(e.message)
    }

}
