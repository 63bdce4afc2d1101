/*
 * Singleton that obtains the device position through the fused location provider and turns
 * coordinates into addresses and place details. locate checks the fine-location permission, then
 * locateLastKnown asks for the cached fix and falls back to requestLocationUpdates, whose callback
 * takes one result through handleLocationResult and then removes itself via stopLocationUpdates.
 * reverseGeocode runs Geocoder on the io scheduler, shapes the name with AddressResolver and
 * delivers it on the main thread through AddressSuccessConsumer or AddressErrorConsumer. Fixes are
 * written into LocationInfo when saveLocation is true, and fetchPlaceDetail queries the Places
 * client created in init.
 */
package com.selrazo.eceasy.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import androidx.core.app.ActivityCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.AppHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.library.base.utils.GpsUtils
import com.library.base.utils.Logger.debug
import com.library.base.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale

class LocationHelper private constructor() {

    /**
     * Non-null while an update request is set up; requestLocationUpdates does nothing until
     * stopLocationUpdates clears it, so at most one callback is registered at a time.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Uses the device default locale, so address text follows the device language.
     */
    val geocoder = Geocoder(AppHolder.getApplication(), Locale.getDefault())
    /**
     * Widens LocationInfo.bounds to include the stored last point; read once, when the singleton
     * is built.
     */
    private val bounds =
        LocationInfo.bounds.including(LatLng(LocationInfo.lastLatitude, LocationInfo.lastLongitude))
    private val searchBounds = RectangularBounds.newInstance(bounds)
    /**
     * Prediction request builder biased to searchBounds and limited to one country code.
     */
    val autocompleteBuilder =
        FindAutocompletePredictionsRequest.builder().setLocationBias(searchBounds)
            .setCountry("HK")
    /**
     * Created in init; every location request and removal goes through this client.
     */
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationRequest: LocationRequest

    /**
     * Initializes Places with the key from resources and stores the client in the companion, so
     * placesClient stays null until the first getInstance call.
     */
    init {
        val application = AppHolder.getApplication()
        Places.initialize(application, application.getString(R.string.google_maps_key))
        placesClient = Places.createClient(application)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(application)
        // Asks for high-accuracy fixes every 10 s, accepting them as often as every 5 s.
        locationRequest = LocationRequest().apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Without fine-location permission it returns without calling the listener. A successful task
     * with a null location falls back to live updates; a failed task reports the exception
     * message.
     */
    @SuppressLint("MissingPermission")
    private fun locateLastKnown(listener: LocationResultListener?, saveLocation: Boolean) {
        if (ActivityCompat.checkSelfPermission(AppHolder.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {

            fusedLocationClient.lastLocation
                .addOnCompleteListener(object : OnCompleteListener<Location> {
                    override fun onComplete(result: Task<Location>) {
                        if (result.isSuccessful) {
                            val location = result.result
                            debug("====lastLocation定位结果== latitude:" + location?.latitude + "   longitude:" + location?.longitude)

                            if (location == null) {
                                requestLocationUpdates(listener, saveLocation)
                            } else {
                                // Latitude goes first so the notification from the longitude
                                // setter carries the new pair.
                                if (saveLocation) {
                                    LocationInfo.latitude = location.latitude
                                    LocationInfo.longitude = location.longitude
                                    LocationInfo.onLatitudeChanged(location.latitude)
                                    LocationInfo.onLongitudeChanged(location.longitude)
                                }
                                listener?.onLocationSuccess(location.latitude, location.longitude)
                            }

                        } else {
                            listener?.onLocationError(result.exception?.message)
                        }
                    }
                })
        }
    }

    /**
     * Registers a one-shot callback: the first result or an unavailability report ends the
     * request. The listener and saveLocation captured here serve that whole request; calls made
     * while it is active are dropped.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(listener: LocationResultListener?, saveLocation: Boolean) {
        if (locationCallback == null) {
            debug("=== 不断请求位置更新")
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    handleLocationResult(locationResult, listener, saveLocation)
                    debug("=================onLocationResult ")
                    stopLocationUpdates()
                }

                override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                    super.onLocationAvailability(locationAvailability)
                    debug("=== 不断请求位置更新 isLocationAvailable=" + locationAvailability?.isLocationAvailable)

                    if (locationAvailability != null) {
                        // Unavailability ends the request as an error instead of waiting for a
                        // fix.
                        if (!locationAvailability.isLocationAvailable) {
                            // The toast appears only when GPS is off; the listener gets the error
                            // either way.
                            if (!GpsUtils.isGpsEnable(AppHolder.getApplication())) {
                                ToastUtils.showToastMessage("please check mobile GPS status")
                            }
                            listener?.onLocationError("locationAvailability is false, check gps or network")
                            stopLocationUpdates()
                        }
                    }
                }
            }

            if (ActivityCompat.checkSelfPermission(AppHolder.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            ) {
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
            }

        }
    }

    /**
     * Prefers the first location of the batch and falls back to lastLocation when the first is
     * missing or has latitude 0.0; reports an error when both fail. Example: first at latitude 0.0
     * and lastLocation at 22.3 reports 22.3.
     */
    fun handleLocationResult(
        locationResult: LocationResult?,
        listener: LocationResultListener?,
        saveLocation: Boolean
    ) {
        if (locationResult == null) {
            listener?.onLocationError("== 不断请求位置更新 locationResult is null")
        } else {
            val lastLocation: Location? = locationResult.locations.first()
            val l: Location? = locationResult.lastLocation
            debug("=====不断请求位置更新= " + lastLocation?.latitude + "  ---  " + l?.latitude)
            if (lastLocation == null || lastLocation.latitude == 0.0) {
                if (l == null || l.latitude == 0.0) {
                    listener?.onLocationError("== 不断请求位置更新 lat is null")
                } else {
                    if (saveLocation) {
                        LocationInfo.latitude = l.latitude
                        LocationInfo.longitude = l.longitude
                        LocationInfo.onLatitudeChanged(l.latitude)
                        LocationInfo.onLongitudeChanged(l.longitude)
                    }
                    listener?.onLocationSuccess(l.latitude, l.longitude)
                }
            } else {
                if (saveLocation) {
                    LocationInfo.latitude = lastLocation.latitude
                    LocationInfo.longitude = lastLocation.longitude
                    LocationInfo.onLatitudeChanged(lastLocation.latitude)
                    LocationInfo.onLongitudeChanged(lastLocation.longitude)
                }
                listener?.onLocationSuccess(lastLocation.latitude, lastLocation.longitude)
            }

        }
    }


    /**
     * Returns the Disposable so the caller can cancel. With no match the source throws, which
     * reaches AddressErrorConsumer with a null message, so onError receives an empty string.
     */
    fun reverseGeocode(
        lat: Double, lon: Double,
        onSuccess: ((address: String) -> Unit)? = null,
        onDetailSuccess: ((address: String) -> Unit)? = null,
        onError: ((msg: String) -> Unit)? = null,
        updateCurrent: Boolean = true,
        updateLast: Boolean = true
    ):Disposable{
        return Observable.create(object:ObservableOnSubscribe<List<Address>>{
            override fun subscribe(emitter: ObservableEmitter<List<Address>>) {
                // Blocking lookup, hence subscribeOn(io); asks for at most one match.
                val list=   geocoder.getFromLocation(lat, lon, 1)
                if (list == null || list.isEmpty()) {
                    throw NullPointerException()
                }
                emitter.onNext(list)
                emitter.onComplete()
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .map(AddressResolver(updateLast, onDetailSuccess))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AddressSuccessConsumer(updateCurrent, updateLast, onSuccess),
                AddressErrorConsumer(onError),
                EmptyAction
            )
    }

    /**
     * Without fine-location permission it reports an error at once. The Play services check is
     * only logged; the lookup proceeds either way.
     */
    fun locate(listener: LocationResultListener?, saveLocation: Boolean = true) {
        if (ActivityCompat.checkSelfPermission(
                AppHolder.getApplication(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val result =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppHolder.getApplication()) == ConnectionResult.SUCCESS
            debug("======google services Available = $result")
            locateLastKnown(listener, saveLocation)
        } else {
            listener?.onLocationError("no location permission")
        }
    }

    /**
     * The field list must keep LAT_LNG, since PlaceDetailSuccessListener reports only coordinates.
     * Nothing happens while placesClient is null.
     */
    fun fetchPlaceDetail(placeId: String, listener: LocationResultListener?) {
        val placeFields =
            listOf(Place.Field.ID, Place.Field.ADDRESS, Place.Field.NAME, Place.Field.LAT_LNG)
        val request = FetchPlaceRequest.newInstance(placeId, placeFields)
        placesClient?.fetchPlace(request)?.addOnSuccessListener(
            PlaceDetailSuccessListener(
                listener
            )
        )?.addOnFailureListener(PlaceDetailFailureListener(listener))
    }

    /**
     * Clears the callback even when removal does not report success, letting the next
     * requestLocationUpdates register again. isSuccessful is read right after the call, so a task
     * not yet finished logs as unsuccessful.
     */
    fun stopLocationUpdates() {
        if (locationCallback != null) {
            val task = fusedLocationClient.removeLocationUpdates(locationCallback!!)

            if (task.isSuccessful) {
                debug("=================StopLocation updates successful! ")
            } else {
                debug("=================StopLocation updates unsuccessful! $task")
            }
            locationCallback = null
        }
    }

    companion object {
        /**
         * Set by init, so it becomes non-null once the singleton is built.
         */
        var placesClient: PlacesClient? = null
            private set
        private var instance: LocationHelper? = null

        /**
         * Synchronized so concurrent callers share one lazily built instance.
         */
        @Synchronized
        fun getInstance(): LocationHelper = ensureInstance() ?: LocationHelper()

        private fun ensureInstance(): LocationHelper? {
            if (instance == null) {
                instance = LocationHelper()
            }
            return instance
        }

    }
}
