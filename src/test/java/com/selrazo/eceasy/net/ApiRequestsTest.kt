/*
 * Tests the Rx request path against TestBackend and, in one test, against a local HttpServer. Each
 * ApiCallback writes its hooks into log. An EventBus subscriber stores the event type from each
 * posted Bundle in events, so the tests can check both the order of the hooks and the events a
 * response triggers. Replies arrive asynchronously, so each check waits through TestBackend.await
 * until a condition on log holds. setUp resets the backend, clears the token so every test starts
 * signed out, and registers the subscriber, which tearDown removes again.
 */
package com.selrazo.eceasy.net

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.ui.feedback.FeedbackActivity
import com.selrazo.eceasy.ui.search.SearchArticleResultActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import com.library.base.app.EventHelper
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.net.HttpApi
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.model.ArticleFirstLevelModel
import com.selrazo.eceasy.model.MemberInfoModel
import com.selrazo.eceasy.util.AccountStore
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.net.InetSocketAddress

/** The Rx requests: ApiService → RetrofitManager → ApiRequests.subscribe, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ApiRequestsTest {
    private val log = ArrayList<String>()
    private val events = ArrayList<String?>()
    private val listener = Events(events)

    /**
     * Gets every Bundle posted on the default EventBus and records its event type. The value is
     * nullable because a Bundle may lack the key.
     */
    class Events(private val names: MutableList<String?>) {
        @Subscribe fun onEvent(b: Bundle) { names.add(b.getString(EventHelper.eventTypeKey)) }
    }

    @Before fun setUp() { TestBackend.setUp(); AccountStore.setToken(""); EventBus.getDefault().register(listener) }
    @After fun tearDown() = EventBus.getDefault().unregister(listener)

    /**
     * An inner class, so it can write into the test's log. It is open, so a test can override a
     * single hook. Returning false from onCustomEvent lets the error go on to showError, as the
     * second test expects.
     */
    private open inner class Rec<T> : ApiCallback<T>() {
        override fun onPrepare() { log.add("prepare") }
        override fun onSuccess(data: T?) { log.add("success") }
        override fun showError(errorMsg: String?) { log.add("error:$errorMsg") }
        override fun onFinish() { log.add("finish") }
        override fun onCustomEvent(key: String?, code: Int, event: Any?): Boolean { log.add("custom:$code"); return false }
    }

    /**
     * The channel list is fetched signed out, and a code-0 reply must still parse into the typed
     * list.
     */
    @Test fun codeZeroParsesTheDataTypeAndTheTokenHeaderSignsIn() {
        var channels: List<ArticleFirstLevelModel>? = null
        ApiService.fetchChannelList(object : ApiCallback<WrapModel<List<ArticleFirstLevelModel>>>() {
            override fun onPrepare() {}
            override fun onSuccess(data: WrapModel<List<ArticleFirstLevelModel>>?) { channels = data?.data }
            override fun showError(errorMsg: String?) {}
            override fun onFinish() { log.add("finish") }
        })
        TestBackend.await { log.isNotEmpty() }
        assertTrue(channels!!.isNotEmpty() && channels!![0].name.isNotEmpty())

        // The login returns a token for the number. Storing it signs in, so the member-info
        // request that follows succeeds.
        AccountStore.setToken(TestBackend.login("91234567"))
        var vip: MemberInfoModel? = null
        ApiService.fetchMemberInfo(object : ApiCallback<WrapModel<MemberInfoModel>>() {
            override fun onPrepare() {}
            override fun onSuccess(data: WrapModel<MemberInfoModel>?) { vip = data?.data; log.add("vip") }
            override fun showError(errorMsg: String?) { log.add("error") }
            override fun onFinish() {}
        })
        TestBackend.await { log.size > 1 }
        // The log is not cleared between the two requests, so "finish" comes from the channel call
        // and "vip" from this one. No "error" entry means showError was never called.
        assertEquals(listOf("finish", "vip"), log)
        assertTrue(vip != null)
    }

    @Test fun otherCodesGoToCustomEventThenShowErrorAndLoginRequiredAsksForARefresh() {
        // Signed out, the backend replies with 100401. The hooks then run in the order prepare,
        // custom event, error message, finish, and a single token-refresh event is posted.
        ApiService.fetchMemberInfo(Rec())
        TestBackend.await { "finish" in log }
        assertEquals(listOf("prepare", "custom:100401", "error:Please sign in first", "finish"), log)
        assertEquals(listOf(AppUrls.tokenRefreshEvent), events)

        log.clear()
        ApiService.fetchMemberInfo(object : Rec<WrapModel<MemberInfoModel>>() {
            // Returning true from onCustomEvent handles the code, so showError is skipped and only
            // prepare and finish are logged.
            override fun onCustomEvent(key: String?, code: Int, event: Any?) = true
        })
        TestBackend.await { "finish" in log }
        assertEquals(listOf("prepare", "finish"), log)
    }

    @Test fun aBodyThatIsNoEnvelopeFailsAndGCodeIsHandledAfterSuccess() {
        // Port 0 takes a free port. Paths ending in "html" get a page; every other path gets an
        // envelope with code 0 and a g_code.
        val local = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        local.createContext("/") { ex ->
            val body = if (ex.requestURI.path.endsWith("html")) "<html>hi</html>" else """{"code":0,"data":"ok","g_code":100401}"""
            // Both bodies are ASCII, so the character count used as the length equals the byte
            // count.
            ex.sendResponseHeaders(200, body.length.toLong()); ex.responseBody.use { it.write(body.toByteArray()) }
        }
        local.start()
        try {
            val api = Retrofit.Builder().baseUrl("http://127.0.0.1:${local.address.port}/")
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build().create(HttpApi::class.java)
            // The HTML body can't be read as a WrapModel, so the call ends as prepare, an error,
            // then finish: three entries.
            ApiRequests.subscribe(api.getRequest("page.html", emptyMap()), Rec<WrapModel<String>>())
            TestBackend.await { "finish" in log }
            assertEquals("prepare", log[0]); assertTrue(log[1].startsWith("error:")); assertEquals(3, log.size)

            log.clear()
            // Code 0 leads to success, and the g_code of 100401 still posts a token-refresh event
            // after it.
            ApiRequests.subscribe(api.getRequest("flag", emptyMap()), Rec<WrapModel<String>>())
            TestBackend.await { "finish" in log }
            assertEquals(listOf("prepare", "success", "finish"), log)
            assertEquals(listOf(AppUrls.tokenRefreshEvent), events)

            events.clear()
            ApiRequests.subscribe(api.getRequest("flag", emptyMap()), object : Rec<WrapModel<String>>() {
                // When onCustomFlag returns true, the flag counts as handled and no event is
                // posted.
                override fun onCustomFlag(key: String?, flag: Int) = true
            })
            // The log still holds the previous call's "finish", so two of them mark the end of
            // this call.
            TestBackend.await { log.count { it == "finish" } == 2 }
            assertTrue(events.isEmpty())
        } finally {
            local.stop(0)
        }
    }

    /** A failed request reaches the pages' failure hook: the error view on an empty list, a toast on a filled one. */
    @Test fun aFailedRequestShowsEachPagesFailureState() {
        val app = RuntimeEnvironment.getApplication()
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Starts the search from a plain activity, then builds the screen from the intent that
        // start produced.
        fun search(keyword: String): SearchArticleResultActivity {
            SearchArticleResultActivity.start(from, keyword, AnalyticsScreen.home)
            return Robolectric.buildActivity(SearchArticleResultActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        }
        val filled = search("s")
        // Keyword "s" loads a first page of 10 results, so this list is not empty when requests
        // start to fail.
        TestBackend.await { filled.adapter.getItems().size == 10 }
        val network = app.getString(R.string.string_error_network)
        // Inside this block the backend makes requests fail.
        TestBackend.failing {
            val empty = search("vitamin")
            // A search that fails with nothing loaded shows the error view.
            TestBackend.await { empty.findViewById<View>(R.id.tv_net_error).visibility == View.VISIBLE }
            filled.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
            // The main looper is idled on each poll, so a toast posted there can appear before the
            // check.
            TestBackend.await { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); network in TestBackend.toasts() }
            // The failed load-more on a filled list shows the network toast, not the error view.
            assertEquals(View.GONE, filled.findViewById<View>(R.id.tv_net_error).visibility)

            val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
            feedback.findViewById<EditText>(R.id.et_contact_style).setText("91234567")
            feedback.findViewById<EditText>(R.id.et_feed_back_content).setText("Hello")
            // Submitting the filled-in feedback while the backend fails must show the
            // operation-failure toast.
            feedback.findViewById<View>(R.id.tv_submit).performClick()
            TestBackend.await { app.getString(R.string.operation_failure) in TestBackend.toasts() }
        }
    }
}
