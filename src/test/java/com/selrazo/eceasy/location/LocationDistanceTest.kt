package com.selrazo.eceasy.location

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationDistanceTest {
    /** Distance from LocationInfo's position (the saved one, else the default in Tsim Sha Tsui), in whole metres. */
    @Test
    fun distanceFromTheLastPosition() {
        val lat = LocationInfo.lastLatitude
        val lng = LocationInfo.lastLongitude
        assertEquals(22.29593, lat, 0.0)
        assertEquals(0.0, MapNavigator.calculateDistance(lat, lng, lat, lng), 0.0)
        // one degree of latitude on a 6,371,393 m sphere
        assertEquals(111202.0, MapNavigator.calculateDistance(lat, lng, lat + 1, lng), 0.0)
        LocationInfo.lastLatitude = 22.0
        assertEquals(22.0, LocationInfo.lastLatitude, 0.0)
        assertEquals(111202.0, MapNavigator.calculateDistance(LocationInfo.lastLatitude, lng, 23.0, lng), 0.0)
    }
}
