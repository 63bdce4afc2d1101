/*
 * Map fragment that, once its view is created, looks up the built-in my-location ImageView by its
 * view tag and keeps it, so hideMyLocationButton can hide it later.
 */
package com.selrazo.eceasy.widget

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.SupportMapFragment

class MyLocationMapFragment : SupportMapFragment() {
    private var myLocationButton: ImageView? = null

    /**
     * Does nothing until onViewCreated has stored the button.
     */
    fun hideMyLocationButton() {
        if (myLocationButton != null) {
            myLocationButton?.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewWithTag returns null when no child has this tag, so hiding then has no effect.
        myLocationButton = view.findViewWithTag<ImageView>("GoogleMapMyLocationButton")
    }

    companion object {
        fun newInstance(): MyLocationMapFragment {
            val fragment = MyLocationMapFragment()
            return fragment
        }
    }
}
