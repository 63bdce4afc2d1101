package com.selrazo.eceasy.ui.position

import android.Manifest
import android.location.Address
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.AddressHistoryCache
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
import java.util.Locale

/** Job 31: from the Doctors tab, the map moves to the device's fix, and an address searched among the places becomes the location. */
@RunWith(RobolectricTestRunner::class)
class SelectLocationActivityTest {
    @Before fun setUp() { TestBackend.setUp(); forget() }

    @After fun tearDown() {
        System.clearProperty("gms.location")
        AddressHistoryCache.clearHistory()
        forget()
    }

    /** LocationInfo is process-wide: no picked or located place before or after. */
    private fun forget() {
        LocationInfo.latitude = null
        LocationInfo.longitude = null
        LocationInfo.currentAddress = null
        LocationInfo.detailAddress = null
    }

    @Test fun mapMovesToTheFixAndASearchedPlaceBecomesTheLocation() {
        val address = Address(Locale.US).apply { setAddressLine(0, "1 Queen's Road Central"); latitude = 22.2819; longitude = 114.1582 }
        shadowOf(LocationHelper.getInstance().geocoder).setFromLocation(listOf(address))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.selectFragment(1)
        val doctors = main.doctorListFragment
        TestBackend.await { doctors.view != null }
        doctors.requireView().findViewById<View>(R.id.tv_location_name).performClick()
        val select = Robolectric.buildActivity(SelectLocationActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        TestBackend.await { select.map != null && !select.autoUpdate }

        // the first address keeps the default label; the locate button centres the map on the device's fix and shows its address
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        System.setProperty("gms.location", "22.2819,114.1582")
        select.findViewById<View>(R.id.iv_location).performClick()
        TestBackend.await { select.findViewById<TextView>(R.id.tv_address).text.contains("Queen's Road") }
        assertEquals(22.2819, select.map!!.cameraPosition.target.latitude, 1e-6)

        // the address row opens the search; a place picked there becomes the location and closes both screens
        select.findViewById<View>(R.id.tv_address).performClick()
        val input = Robolectric.buildActivity(SelectInputAddressActivity::class.java, shadowOf(select).nextStartedActivity).setup().visible().get()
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
