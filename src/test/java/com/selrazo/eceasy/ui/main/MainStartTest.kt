package com.selrazo.eceasy.ui.main

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.location.Address
import android.widget.TextView
import com.library.base.app.ActivityFilter
import com.selrazo.eceasy.BackendListener
import com.selrazo.eceasy.R
import com.selrazo.eceasy.dialog.DgOrder
import com.selrazo.eceasy.dialog.DialogQueue
import com.selrazo.eceasy.location.LocationHelper
import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.util.AccountStore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit

/** What the main screen's initData starts (jobs 4-8), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}")).setPackage("com.android.vending")

    @Before fun setUp() {
        TestBackend.setUp()
        ActivityFilter.getInstance().finishAll()
        // the installed version the app sends (the manifest names none); the stand-in offers 1.0.0 as optional to it
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9.0"
        shadowOf(app.packageManager).addResolveInfoForIntent(market,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
    }

    @After fun tearDown() {
        DgOrder.values().forEach { DialogQueue.dismissQueued(it) }
        ActivityFilter.getInstance().finishAll()
        System.clearProperty("gms.location")
        // finish() ends no screen here: drop their location listeners, then leave no located place behind
        LocationInfo.unregisterListener("lat"); LocationInfo.unregisterListener("address")
        LocationInfo.latitude = null; LocationInfo.longitude = null; LocationInfo.currentAddress = null
    }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun showing(text: String): Dialog? = ShadowDialog.getShownDialogs()
        .firstOrNull { it.isShowing && it.findViewById<TextView>(R.id.tv_content)?.text?.toString() == text }

    private fun seed(key: String) = JSONObject(javaClass.getResource("/stubs/backend/seed.json")!!.readText()).getJSONObject(key)

    private fun click(d: Dialog, id: Int) { d.findViewById<TextView>(id).performClick(); ShadowLooper.idleMainLooper() }

    /** Job 4: the config's h5 host gives the terms links, and the device is registered under the config's uuid. */
    @Test
    fun configIsKeptAndTheDeviceRegisteredByItsUuid() {
        start()
        TestBackend.await { !AccountStore.getMerchantString("sp_key_uuid").isNullOrEmpty() }
        val uuid = AccountStore.getMerchantString("sp_key_uuid")
        val server = BackendListener.start()
        TestBackend.await { (server.javaClass.getMethod("devices").invoke(server) as List<*>).any { "\"device_id\":\"$uuid\"" in it.toString() } }
        assertEquals(TestBackend.h5Url() + "/account/agreement", AccountStore.getMerchantString("sp_key_terms_detail_url"))
    }

    /** Job 6: a type-2 upgrade (yes/no) is offered once per version, before the tips; "yes" opens the store. */
    @Test
    fun optionalUpgradeIsOfferedOncePerVersion() {
        start()
        val content = seed("upgrade").getString("content")
        TestBackend.await { showing(content) != null }
        click(showing(content)!!, R.id.tv_confirm)
        assertEquals(market.data, shadowOf(app).nextStartedActivity?.data)
        assertEquals(seed("upgrade").getString("version"), AccountStore.getMerchantString("common_upgrade_once_version"))

        ActivityFilter.getInstance().finishAll()
        start()
        val end = System.currentTimeMillis() + 1000
        TestBackend.await { System.currentTimeMillis() > end }
        assertEquals(null, showing(content))
    }

    /** Job 5: a tip is shown (here with no upgrade offer ahead of it); OK on a need_ok tip is reported, and the server then has none. */
    @Test
    fun tipIsShownAndItsOkReported() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = null
        start()
        val tips = seed("tips").getString("content")
        TestBackend.await { showing(tips) != null }
        click(showing(tips)!!, R.id.tv_confirm)
        TestBackend.await { JSONObject(URL(TestBackend.apiUrl() + "tips").readText()).getJSONObject("data").getInt("type") == 0 }
    }

    /** Job 8: with notifications off, the prompt is shown on the first start only. */
    @Test
    fun notificationPromptIsShownOnce() {
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val text = app.getString(R.string.exit_reason)
        start()
        assertTrue(showing(text) != null)
        click(showing(text)!!, R.id.tv_cancel)
        start()
        assertEquals(null, showing(text))
    }

    /** Job 7: with the permission held, the fix half a second after start is kept with its address. */
    @Test
    fun locationIsTakenAndItsAddressLookedUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        System.setProperty("gms.location", "22.2819,114.1582")
        val address = Address(Locale.US).apply { setAddressLine(0, "1 Queen's Road Central"); latitude = 22.2819; longitude = 114.1582 }
        shadowOf(LocationHelper.getInstance().geocoder).setFromLocation(listOf(address))
        start()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        TestBackend.await { LocationInfo.currentAddress?.contains("Queen's Road") == true }
        assertEquals(22.2819, LocationInfo.latitude!!, 1e-6)
        assertFalse(LocationInfo.longitude == null)
    }
}
