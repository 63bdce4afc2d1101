package com.selrazo.eceasy.net

import android.os.Looper
import com.library.base.app.AppGlobals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.net.HttpURLConnection
import java.net.URL

/** One stand-in backend per sandbox; the host settings point the app at it before AppGlobals is read. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also {
            System.setProperty("eceasy.api.url", it.apiUrl())
            System.setProperty("eceasy.h5.url", it.h5Url())
        }
    }

    fun setUp() {
        server
        AppGlobals.context = RuntimeEnvironment.getApplication()
    }

    /** Signs a phone number in through the web login page and returns the session token. */
    fun login(phone: String): String {
        val c = URL(server.h5Url() + "/appAuth/login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.instanceFollowRedirects = false
        c.outputStream.use { it.write("phone_code=852&phone=$phone&name=Test".toByteArray()) }
        c.inputStream.close()
        return c.getHeaderField("Set-Cookie").substringAfter("sid=").substringBefore(";")
    }

    /** Runs the main looper until done() holds (callbacks come back on the main thread). */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no callback in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
