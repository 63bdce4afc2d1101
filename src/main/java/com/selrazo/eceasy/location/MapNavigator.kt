/*
 * Measures distances between coordinates and opens an installed maps app at a destination.
 * openNavigation prefers the com.google.android.apps.maps package, falls back to
 * com.autonavi.minimap, and does nothing when neither is installed. Each open method checks the
 * installed packages again itself, so it can also be called directly. There is no state;
 * everything lives in the companion object.
 */
package com.selrazo.eceasy.location

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.selrazo.eceasy.R

import java.net.URISyntaxException

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class MapNavigator {
    companion object {
        /**
         * Each call lists every installed package, and openNavigation can run this check up to
         * three times for one navigation.
         */
        private fun isAppInstalled(context: Context, packageName: String): Boolean {
            val pInfo = context.packageManager.getInstalledPackages(0)
            val pList: MutableList<String> = mutableListOf()
            if (pInfo != null) {
                for (i in pInfo.indices) {
                    pList.add(pInfo[i].packageName)
                }
            }
            return pList.contains(packageName)
        }

        private fun toRadians(value: Double): Double = value * PI / 180.0

        // Great-circle (haversine) distance between two coordinates, in meters
        fun calculateDistance(
            startLatitude: Double,
            startLongitude: Double,
            endLatitude: Double,
            endLongitude: Double,
        ): Double {
            val startLatitudeInRadians = toRadians(startLatitude)
            val endLatitudeInRadians = toRadians(endLatitude)
            // The sign of this difference does not matter, because its half-angle sine is squared.
            val longitudeDifference = toRadians(startLongitude) - toRadians(endLongitude)

            val innerSqrtTerm = sqrt(
                sin((startLatitudeInRadians - endLatitudeInRadians) / 2).pow(2) +
                    cos(startLatitudeInRadians) * cos(endLatitudeInRadians) *
                    sin(longitudeDifference / 2).pow(2),
            )

            val arcAngle = 2 * asin(innerSqrtTerm)
            // The radius is in kilometres, so the arc is multiplied by 1000 for metres; one degree
            // of latitude gives about 111,202 m.
            val earthRadius = 6371.393

            // The distance is rounded to whole metres and then returned as a Double.
            return (arcAngle * earthRadius * 1000).roundToInt().toDouble()
        }

        fun openNavigation(
            context: Context,
            lat: Double,
            lng: Double,
            vendorName: String,
        ) {
            if (isAppInstalled(context, "com.google.android.apps.maps")) {
                openGoogleMaps(context, lat, lng)
            } else if (isAppInstalled(context, "com.autonavi.minimap")) {
                openAmap(context, lat, lng, vendorName)
            }
        }

        fun openGoogleMaps(
            context: Context,
            lat: Double,
            lng: Double,
        ) {
            if (isAppInstalled(context, "com.google.android.apps.maps")) {
                // Requests walking directions to the coordinate, written as "lat,lng" from the
                // Doubles' string forms.
                val uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$lat,$lng&travelmode=walking")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // The intent is limited to the maps package, so no other app can take the view
                // action.
                intent.setPackage("com.google.android.apps.maps")
                context.startActivity(intent)
            }
        }

        fun openAmap(
            context: Context,
            lat: Double,
            lng: Double,
            vendorName: String,
        ) {
            if (isAppInstalled(context, "com.autonavi.minimap")) {
                try {
                    // Sends this app's name as the source, vendorName as the place name, and the
                    // coordinate as lat and lon.
                    val parse = Uri.parse(
                        "androidamap://viewMap?sourceApplication=${context.getString(R.string.app_name)}&poiname=$vendorName&lat=$lat&lon=$lng&dev=0",
                    )
                    val uri = parse
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.setPackage("com.autonavi.minimap")
                    context.startActivity(intent)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
