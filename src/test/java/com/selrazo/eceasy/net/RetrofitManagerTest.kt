/*
 * Drives ApiService and RetrofitManager.request end to end against the backend that TestBackend
 * starts, and records in log which BaseObserver callbacks fire and in what order. Each request
 * runs through call, which launches it on the IO dispatcher and spins the main looper until the
 * coroutine has returned, so the assertions read log only after that. The expected orders show
 * onComplete arriving before onSuccess or the error callbacks. They also show a business code
 * falling through to onFailure only while onBusinessError returns false.
 */
package com.selrazo.eceasy.net

import com.library.base.net.RequestMethod
import com.library.base.net.RequestParams
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.model.ShopIndexDataModel
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The coroutine requests: ApiService → RetrofitManager.request → BaseObserver, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class RetrofitManagerTest {
    /**
     * Trace of callbacks as short tags. JUnit builds a new test instance per test, so it starts
     * empty in each test, and tests that make several calls clear it between them.
     */
    private val log = ArrayList<String>()

    /**
     * Before each test this starts the backend, sets AppGlobals.context and marks the device
     * online; the offline test replaces that network state afterwards.
     */
    @Before fun setUp() = TestBackend.setUp()

    /**
     * Logs each callback as a tag, with the code for failures and business errors. onBusinessError
     * returns false here, so by default a business code also reaches onFailure. It is open and
     * inner so a test can subclass it per call and still write to log.
     */
    private open inner class Rec<T> : BaseObserver<T>() {
        override fun onSuccess(data: T?) { log.add("success:$data") }
        override fun onFailure(code: Int, message: String?) { log.add("failure:$code") }
        override fun onBusinessError(code: Int, message: String?): Boolean { log.add("business:$code"); return false }
        override fun onError(e: Throwable) { log.add("error") }
        override fun onComplete() { log.add("complete") }
    }

    /**
     * Blocks the test until the suspend request has returned, idling the main looper meanwhile so
     * callbacks posted there can run; TestBackend.await fails the test after 10 seconds.
     */
    private fun call(block: suspend () -> Unit) {
        var done = false
        GlobalScope.launch(Dispatchers.IO) { block(); done = true }
        TestBackend.await { done }
    }

    @Test fun codeZeroGivesTheParsedTypeOrTheRawStringData() {
        var banners: HomeBannerModel? = null
        call { ApiService.fetchMerchantAd(object : BaseObserver<HomeBannerModel>() {
            override fun onSuccess(data: HomeBannerModel?) { banners = data; log.add("ok") }
            override fun onFailure(code: Int, message: String?) {}
            override fun onComplete() { log.add("complete") }
        }) }
        // Completion is logged before the parsed data arrives in onSuccess.
        assertEquals(listOf("complete", "ok"), log)
        assertTrue(banners!!.banners.isNotEmpty())

        log.clear()
        // With String as the type, the data field is handed over as raw text: here it is the share
        // URL for type 2 and code D001.
        call { ApiService.requestJumpLink(2, null, "D001", "t", object : Rec<String>() {}) }
        assertEquals(listOf("complete", "success:${TestBackend.h5Url()}/share?type=2&code=D001"), log)
    }

    @Test fun otherCodesGoToBusinessErrorThenFailureExceptTheKeptOnes() {
        call { ApiService.fetchPersonalInfo(object : Rec<com.selrazo.eceasy.model.PersonalInfoModel>() {}) }
        // Rec returns false for 100401, so onFailure follows with the same code.
        assertEquals(listOf("complete", "business:100401", "failure:100401"), log)

        log.clear()
        call { ApiService.fetchShopDetail("no-such-shop", object : Rec<ShopIndexDataModel>() {}) }
        // For 110011 no onFailure follows, even though Rec returns false.
        assertEquals(listOf("complete", "business:110011"), log)

        log.clear()
        call { ApiService.fetchPersonalInfo(object : Rec<com.selrazo.eceasy.model.PersonalInfoModel>() {
            // Returning true marks the business error as handled, and onFailure is then skipped.
            override fun onBusinessError(code: Int, message: String?): Boolean { log.add("handled"); return true }
        }) }
        assertEquals(listOf("complete", "handled"), log)
    }

    /** Offline, a request only reports the network error: nothing is sent, so no loading state or second error follows. */
    @Test fun offlineRequestOnlyReportsTheNetworkError() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A network with no capabilities counts as offline; this lasts until the next setUp
        // restores the online state.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()) // no internet
        call { ApiService.fetchMerchantAd(object : Rec<HomeBannerModel>() {
            override fun onNetworkError() { log.add("network") }
        }) }
        assertEquals(listOf("network"), log)
    }

    @Test fun dataThatDoesNotFitTheTypeGivesOnError() {
        // The data of config cannot be parsed as Int, so the parse failure reaches onError after
        // onComplete.
        call { RetrofitManager.instance.request(RequestParams("config"), RequestMethod.GET, object : Rec<Int>() {}) }
        assertEquals(listOf("complete", "error"), log)
    }
}
