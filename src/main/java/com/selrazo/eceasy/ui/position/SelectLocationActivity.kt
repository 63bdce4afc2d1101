/*
 * Shows a map on which the user picks a location by panning, then confirms it into the shared
 * LocationInfo. The chosen coordinates and addresses start from LocationInfo's current values,
 * falling back to the last known ones. Each time the camera stops, its center becomes the chosen
 * point and is reverse geocoded into address and detailAddress. The locate button goes through the
 * permission helper to requestLocation, and confirming writes LocationInfo, stores a history entry
 * and closes the screen.
 */
package com.selrazo.eceasy.ui.position

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.AddressHistoryCache
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.location.LocationHelper
import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.location.LocationResultListener
import com.selrazo.eceasy.model.AddressHistoryBean
import com.selrazo.eceasy.widget.MyLocationMapFragment
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.library.base.helper.PermissionRequester
import com.library.base.helper.PermissionType
import com.library.base.utils.Logger
import com.library.base.utils.Navigator

class SelectLocationActivity : BaseActivity<LocationPresenter>(), LocationView, OnMapReadyCallback {
    var map: GoogleMap? = null
    var mapFragment: MyLocationMapFragment? = null

    /**
     * Lets the first geocode result leave the default address text on screen once; it becomes
     * false after that first match.
     */
    var autoUpdate = true
    /**
     * Camera zoom. onMapReady replaces it with maxZoomLevel minus 4, and requestLocation reuses it
     * when centering on the device.
     */
    var zoomLevel = 17f
    /**
     * Set only by the locate button. requestLocation returns at once while this is false, so a
     * permission result without that tap does not move the map.
     */
    var pendingLocate = false

    override fun getLayoutId() = R.layout.activity_select_location

    /**
     * The chosen point and its addresses. They are seeded from LocationInfo, overwritten by
     * camera-idle and locate results, passed to the manual input screen, and copied back to
     * LocationInfo on confirm.
     */
    var latitude = LocationInfo.instance.latitude ?: LocationInfo.instance.lastLatitude
    var longitude = LocationInfo.instance.longitude ?: LocationInfo.instance.lastLongitude
    var address = LocationInfo.instance.currentAddress ?: LocationInfo.instance.lastAddress
    var detailAddress = LocationInfo.instance.detailAddress ?: LocationInfo.instance.lastAddress

    override fun initData(bundle: Bundle?) {
        val tvAddress = findViewById<TextView>(R.id.tv_address)
        tvAddress.text = LocationInfo.instance.currentAddress ?: LocationInfo.instance.lastAddress

        val availability = GoogleApiAvailability.getInstance()
        val resultCode = availability.isGooglePlayServicesAvailable(this)
        // Without Play services no map fragment is added, so onMapReady never runs and the fields
        // keep their seeded values.
        if (resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            mapFragment = MyLocationMapFragment.newInstance()
            mapFragment?.let { fragment ->
                val ft = supportFragmentManager.beginTransaction()
                ft.add(R.id.layout_map, fragment)
                ft.commit()
                // onMapReady arrives asynchronously through this activity as the callback, after
                // the fragment has been added.
                fragment.getMapAsync(this)
            }
        }
    }

    override fun initObjects() {
        setSwipeBackEnabled(false)
    }

    override fun onEventReceived(event: String?, data: Bundle?) {
        super.onEventReceived(event, data)
        // Any arrival of this app-wide success event closes the screen without confirming the
        // current selection.
        if (event == AppUrls.operationSuccessEvent) {
            finish()
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_location).setOnClickListener {
            pendingLocate = true
            checkLocationPermission()
        }
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            SelectInputAddressActivity.launcher.launch(
                context = activity,
                latitude = latitude,
                longitude = longitude,
                address = address,
                detailAddress = detailAddress
            )
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // LocationInfo must be written before saveAddressHistory, because that method reads
            // the entry back from LocationInfo rather than from these fields.
            val locationInfo = LocationInfo.instance
            locationInfo.latitude = latitude
            locationInfo.longitude = longitude
            locationInfo.currentAddress = address
            locationInfo.detailAddress = detailAddress
            saveAddressHistory()
            finish()
        }
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.select_position)
    }

    /**
     * Builds the history entry from LocationInfo, so it records the values just confirmed. It
     * stores the entry in AddressHistoryCache and reports the short address to analytics.
     */
    fun saveAddressHistory() {
        val addressHistoryBean = AddressHistoryBean()
        val locationInfo = LocationInfo.instance
        addressHistoryBean.simpleAddress = locationInfo.currentAddress
        addressHistoryBean.detailAddress = locationInfo.detailAddress
        addressHistoryBean.latitude = locationInfo.latitude
        addressHistoryBean.longitude = locationInfo.longitude
        AddressHistoryCache.addAddress(addressHistoryBean)
        AnalyticsTracker.instance.trackSelectLocation(addressHistoryBean.simpleAddress)
    }

    fun requestLocation() {
        if (!pendingLocate) return
        LocationHelper.getInstance().locate(object : LocationResultListener {
            override fun onLocationSuccess(lat: Double?, lng: Double?) {
                if (lat != null && lng != null) {
                    val latLng = LatLng(lat, lng)
                    // If the map is not ready yet, the fix is dropped: the camera does not move
                    // and the coordinates and addresses stay unchanged.
                    map?.let { googleMap ->
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))

                        latitude = lat
                        longitude = lng

                        // Only an error handler is given here, and a failure shows the dialog from
                        // DialogFactory. The camera idle listener handles the same point with its
                        // own success handlers.
                        LocationHelper.getInstance().reverseGeocode(
                            latitude,
                            longitude,
                            onError = {
                                val dialog = DialogFactory.createDeleteDialog(activity, null)
                                dialog.show()
                            }
                        )
                    }
                }
            }

            override fun onLocationError(message: String?) {
            }
        }, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result carrying the location request code re-runs the permission check, which can end
        // in requestLocation.
        if (requestCode == PermissionType.LOCATION.num) {
            checkLocationPermission()
        }
    }

    override fun onDestroy() {
        // Stops LocationHelper's location updates before the activity's own teardown runs.
        LocationHelper.getInstance().stopLocationUpdates()
        super.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        this.map = googleMap

        val hasLocationPermission = ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // The my-location layer needs fine location permission. The fragment's own button is
        // hidden because iv_location does the locating.
        if (hasLocationPermission) {
            googleMap?.isMyLocationEnabled = true
            mapFragment?.hideMyLocationButton()
        }

        val curLat = LocationInfo.instance.latitude ?: LocationInfo.instance.lastLatitude
        val curLng = LocationInfo.instance.longitude ?: LocationInfo.instance.lastLongitude

        val location = LatLng(curLat, curLng)
        // For example, a max zoom of 21 gives 17; a null map keeps 17.
        this.zoomLevel =
            googleMap?.maxZoomLevel?.minus(4) ?: 17f
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel))

        // Fires after each camera move, including moves made by moveCamera, and the screen center
        // becomes the selected point. Results come back asynchronously, so a slower result can
        // overwrite a newer one.
        googleMap?.setOnCameraIdleListener {
            val cameraPosition = googleMap.cameraPosition
            if (cameraPosition != null) {
                val centerOfScreen = cameraPosition.target
                if (centerOfScreen != null) {
                    Logger.debug("====setOnCameraIdleListener=" + centerOfScreen.latitude + "====" + centerOfScreen.longitude)

                    latitude = centerOfScreen.latitude
                    longitude = centerOfScreen.longitude

                    LocationHelper.getInstance().reverseGeocode(latitude, longitude, onSuccess = {
                        val simpleAddress = this@SelectLocationActivity.findViewById<TextView>(R.id.tv_address)
                        if (simpleAddress.text.toString() == LocationInfo.instance.defaultAddress && autoUpdate) {
                            // Keep the default address text once; later results replace it
                            autoUpdate = false
                        } else {
                            // The label changes except on that one default-text match, but address
                            // is updated in both cases.
                            this@SelectLocationActivity.findViewById<TextView>(R.id.tv_address).text =
                                it
                        }
                        address = it
                    }, onDetailSuccess = {
                        detailAddress = it
                    })
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only location results are forwarded, and only after checkLocationPermission has created
        // the helper.
        if (requestCode == PermissionType.LOCATION.num) {
            if (permissionHelper != null) {
                permissionHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Created lazily by checkLocationPermission and reused for every later request and forwarded
     * result.
     */
    var permissionHelper: PermissionRequester? = null

    fun checkLocationPermission() {
        if (this.permissionHelper == null) {
            // requestLocation is passed as the callback, so the locate button reaches it through
            // the helper rather than directly.
            this.permissionHelper = PermissionRequester(
                activity,
                PermissionType.LOCATION,
                null,
                getString(R.string.permission_location_message),
                { requestLocation() }
            )
        }
        permissionHelper?.requestPermissions()
    }

    /**
     * Answers false for every permission, so no caller of this method is told to show a rationale.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return false
    }

    override fun showEmptyState() {
    }

    override fun showResults(resultList: List<AddressHistoryBean>) {
    }

    companion object {
        /**
         * Opens this screen through Navigator's animated start. No extras are passed, so the
         * initial values come only from LocationInfo.
         */
        fun start(context: Context) {
            Navigator.startActivityWithAnimation(context, SelectLocationActivity::class.java)
        }
    }
}
