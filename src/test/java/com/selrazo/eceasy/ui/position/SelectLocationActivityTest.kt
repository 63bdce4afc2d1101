package com.selrazo.eceasy.ui.position

import android.Manifest
import android.app.Activity
import android.location.Address
import android.view.View
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.location.LocationHelper
import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.main.MainActivity
import kotlinx.android.synthetic.main.ac_input_address.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Locale

/** Job 31: from the Doctors tab, the map moves to the device's fix, and an address searched among the places becomes the location. */
@RunWith(RobolectricTestRunner::class)
class SelectLocationActivityTest {
    private val screens = ArrayList<ActivityController<*>>()
    private lateinit var last: Triple<Double, Double, String>

    @Before fun setUp() {
        TestBackend.setUp()
        last = Triple(LocationInfo.lastLatitude, LocationInfo.lastLongitude, LocationInfo.lastAddress)
    }

    /** LocationInfo is process-wide: the screens end (unsubscribing from it), then it holds no place and its last place again. */
    @After fun tearDown() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        System.clearProperty("gms.location")
        geocodes("")
        LocationInfo.latitude = null
        LocationInfo.longitude = null
        LocationInfo.currentAddress = null
        LocationInfo.detailAddress = null
        LocationInfo.lastLatitude = last.first
        LocationInfo.lastLongitude = last.second
        LocationInfo.lastAddress = last.third
    }

    private fun <T : Activity> screen(c: ActivityController<T>): T = c.also { screens.add(it) }.setup().visible().get()

    /** The address that the geocoder gives for any point (none for ""). */
    private fun geocodes(line: String) = shadowOf(LocationHelper.getInstance().geocoder)
        .setFromLocation(if (line.isEmpty()) emptyList() else listOf(Address(Locale.US).apply { setAddressLine(0, line); latitude = 22.0; longitude = 114.0 }))

    @Test fun mapMovesToTheFixAndASearchedPlaceBecomesTheLocation() {
        geocodes("5 Canton Road")
        val main = screen(Robolectric.buildActivity(MainActivity::class.java))
        main.selectFragment(1)
        val doctors = main.doctorListFragment
        TestBackend.await { doctors.view != null }
        doctors.requireView().findViewById<View>(R.id.tv_location_name).performClick()
        val select = screen(Robolectric.buildActivity(SelectLocationActivity::class.java, shadowOf(main).nextStartedActivity))
        TestBackend.await { select.address == "5 Canton Road" } // the map's first stop is looked up

        // the locate button centres the map on the device's fix and shows its address
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        System.setProperty("gms.location", "22.2819,114.1582")
        geocodes("1 Queen's Road Central")
        select.findViewById<View>(R.id.iv_location).performClick()
        TestBackend.await { select.findViewById<TextView>(R.id.tv_address).text.toString() == "1 Queen's Road Central" }
        assertEquals(22.2819, select.map!!.cameraPosition.target.latitude, 1e-6)

        // the address row opens the search; a place picked there becomes the location and closes both screens
        select.findViewById<View>(R.id.tv_address).performClick()
        val input = screen(Robolectric.buildActivity(SelectInputAddressActivity::class.java, shadowOf(select).nextStartedActivity))
        input.search_view.etInput.setText("times")
        val results = input.recycler_view
        TestBackend.await { results.findViewHolderForAdapterPosition(0) != null }
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestBackend.await { input.isFinishing && select.isFinishing }
        assertEquals("Times Square", LocationInfo.currentAddress)
        assertEquals(22.27826, LocationInfo.latitude!!, 1e-6)
        assertTrue(doctors.requireView().findViewById<TextView>(R.id.tv_location_name).text.contains("Times Square"))
    }
}
