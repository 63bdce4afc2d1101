/*
 * Opens with a name, an address and optionally a point. start stores the coordinates only as a
 * pair, and initObjects reads them back only as a pair. initData fills the texts, and shows the
 * navigate button only when there is a location. When Play services is available, it also attaches
 * or reuses the map fragment and asks for the map. The map arrives later in onMapReady, which
 * drops a marker and centres the camera on the point.
 */
package com.selrazo.eceasy.ui.map

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.library.base.utils.Navigator
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.location.MapNavigator
import com.selrazo.eceasy.widget.MyLocationMapFragment

/**
 * Shows one clinic or shop on the map: a marker at its coordinates, its name and address, and a
 * button that opens walking directions in a maps app. Without coordinates only the texts show.
 */
class LookClinicMapActivity : BaseVmActivity(), OnMapReadyCallback {
    private var name: String? = null
    private var address: String? = null
    private var latitude: Double? = null
    private var longitude: Double? = null

    override fun getLayoutId(): Int = R.layout.activity_look_clinic_map

    override fun getAnalyticsPage(): TrackParams = TrackParams(AnalyticsScreen.look_map)

    override fun initObjects() {
        intent?.extras?.let {
            name = it.getString("name")
            address = it.getString("address")
            // Both keys are required: getDouble returns 0.0 for a missing key, which would put a
            // pin at latitude 0, longitude 0. A lone coordinate therefore leaves both values null.
            if (it.containsKey("lat") && it.containsKey("lon")) {
                latitude = it.getDouble("lat")
                longitude = it.getDouble("lon")
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ToolBarTitle>(R.id.toolbarTitle).setViewTitle(name)
        findViewById<TextView>(R.id.tv_name).text = name
        findViewById<TextView>(R.id.tv_address).text = address
        val hasLocation = latitude != null && longitude != null
        findViewById<TextView>(R.id.tv_navigate).visibility = if (hasLocation) View.VISIBLE else View.GONE
        // The map is added only when Play services is there and there is a point to show.
        if (hasLocation && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // An existing fragment is reused after the activity is recreated, so a second map is
            // not added on top of it.
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? MyLocationMapFragment
                ?: MyLocationMapFragment.newInstance().also {
                    supportFragmentManager.beginTransaction().add(R.id.map, it).commit()
                }
            // The map is delivered asynchronously to onMapReady.
            mapFragment.getMapAsync(this)
        }
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tv_navigate).setOnClickListener {
            // Returns without navigating when a coordinate is missing. The button is also hidden
            // in that case.
            val lat = latitude ?: return@setOnClickListener
            val lon = longitude ?: return@setOnClickListener
            // A missing name is sent as an empty label.
            MapNavigator.openNavigation(activity, lat, lon, name ?: "")
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // The point is checked again, because this callback reads the fields on its own.
        val lat = latitude ?: return
        val lon = longitude ?: return
        val position = LatLng(lat, lon)
        googleMap?.addMarker(
            MarkerOptions().position(position).title(name)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_selected)),
        )
        // Zoom 16 centres the view at street level on the marker.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f))
    }

    companion object {
        fun start(context: Context, name: String?, address: String?, lat: Double?, lon: Double?) {
            val extras = Bundle()
            extras.putString("name", name)
            extras.putString("address", address)
            // A Bundle double cannot hold null, so a missing coordinate is left out.
            if (lat != null && lon != null) {
                extras.putDouble("lat", lat)
                extras.putDouble("lon", lon)
            }
            Navigator.startActivityWithAnimation(context, LookClinicMapActivity::class.java, bundle = extras)
        }
    }
}
