/*
 * Drives the shop map screen under Robolectric against TestBackend, with location permissions, a
 * fix in the gms.location system property and a stored fix in LocationInfo set before each test
 * and undone after. The single test opens the screen through its start helper from a bare host
 * activity. It then narrows the markers from 12 to 3 with the Facial type from the category
 * dialog, and to 1 with a searched name. Last, it opens that marker's card and checks that the
 * locate button recentres the camera on a changed fix. Each step relies on the markers the step
 * before left.
 */
package com.selrazo.eceasy.ui.map

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.ShopTypeCache
import com.selrazo.eceasy.dialog.ShopTypeAdapter
import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.selrazo.eceasy.widget.SearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 45: the shop map's markers, its category filter and name search; a marker's card with its distance opens the shop (job 50); "My location" goes to the fix. */
@RunWith(RobolectricTestRunner::class)
class MassageMapActivityTest {
    @Before fun setUp() {
        TestBackend.setUp()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The locate button's fix is read from this property as latitude,longitude, as the last
        // part of the test shows; it matches LocationInfo so both sources agree at the start.
        System.setProperty("gms.location", "22.2819,114.1582")
        LocationInfo.latitude = 22.2819 // the fix the main screen kept (job 7)
        LocationInfo.longitude = 114.1582
    }

    /**
     * The values reset here live on LocationInfo and ShopDetailActivity, not on an instance, so
     * they would otherwise carry into later tests in the same process.
     */
    @After fun tearDown() {
        System.clearProperty("gms.location")
        LocationInfo.latitude = null
        LocationInfo.longitude = null
        ShopDetailActivity.dataCode = null
    }

    @Test fun markersFollowTheFilterAndSearchAndAMarkerCardOpensTheShop() {
        // start records its intent on the host's shadow; replaying that intent builds the map
        // screen the way a caller would launch it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MassageMapActivity.start(host)
        val a = Robolectric.buildActivity(MassageMapActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible().get()
        TestBackend.await { a.googleMap?.markers?.size == 12 }
        // The camera first centres on the stored fix, so its target latitude must be 22.2819
        // within 1e-6.
        assertEquals(22.2819, a.googleMap!!.cameraPosition.target.latitude, 1e-6)

        TestBackend.await { ShopTypeCache.getShopTypes()?.isNotEmpty() == true } // the filter's types come with the search options
        a.findViewById<View>(R.id.tv_category).performClick()
        val types = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerview)
        // The dialog's list has no real window, so it is measured and laid out at 1080 by 4000 to
        // bind its rows; unbound rows have no view holder.
        types.measure(0, 0); types.layout(0, 0, 1080, 4000)
        // The row is found by name, not by a fixed index, so the order the types arrive in does
        // not matter.
        val facial = (types.adapter as ShopTypeAdapter).items.indexOfFirst { it.name == "Facial" }
        types.findViewHolderForAdapterPosition(facial)!!.itemView.performClick()
        TestBackend.await { a.googleMap!!.markers.size == 3 }

        val input = a.findViewById<SearchView>(R.id.search_view).etInput
        input.setText("Glow")
        // The search runs on the IME search action, which narrows the 3 Facial markers to 1.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestBackend.await { a.googleMap!!.markers.size == 1 }

        a.googleMap!!.clickMarker(a.googleMap!!.markers[0])
        assertEquals("Glow Facial Bar", a.findViewById<TextView>(R.id.tv_shop_name).text.toString())
        assertEquals("2.4 km", a.findViewById<TextView>(R.id.tv_location_meters).text.toString()) // 2,393 m from the fix
        // The card row starts the detail screen with the shop's bizId 1003 as the
        // intent_key_dataCode extra.
        a.findViewById<View>(R.id.ll_bottom).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name, next.component!!.className)
        assertEquals("1003", next.getStringExtra("intent_key_dataCode"))

        // "My location" moves the camera from elsewhere (Sha Tin) to the device's fix
        a.googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(22.3817, 114.1877)))
        // The new fix differs from the one in LocationInfo, so a camera at 22.28, 114.16 shows the
        // button asked for a fresh location.
        System.setProperty("gms.location", "22.2800,114.1600")
        a.findViewById<View>(R.id.iv_location).performClick()
        // The camera moves after the fix arrives, so the latitude is awaited and the longitude
        // checked once it matches.
        TestBackend.await { Math.abs(a.googleMap!!.cameraPosition.target.latitude - 22.28) < 1e-6 }
        assertEquals(114.16, a.googleMap!!.cameraPosition.target.longitude, 1e-6)
    }
}
