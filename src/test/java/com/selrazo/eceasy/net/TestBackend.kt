package com.selrazo.eceasy.net

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import com.library.base.app.AppGlobals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.selrazo.eceasy.BackendListener
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

/** The backend stand-in that [BackendListener] started for the whole run (the app's hosts point at it). */
object TestBackend {
    private val server: Any get() = BackendListener.start()

    fun apiUrl(): String = System.getProperty("eceasy.api.url")

    fun h5Url(): String = System.getProperty("eceasy.h5.url")

    /** The feedback the server has received, each as its JSON text. */
    fun feedback(): List<String> = (server.javaClass.getMethod("feedback").invoke(server) as List<*>).map { it.toString() }

    fun setUp() {
        server
        AppGlobals.context = RuntimeEnvironment.getApplication()
        online()
    }

    /** The device is on a connected network with the internet, as a phone is (Robolectric's has no capabilities). */
    fun online() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
    }

    /** The texts of the toasts shown so far in this test (the app's toasts carry their text in a custom view). */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .map { it.view?.findViewById<TextView>(com.library.base.R.id.toast_message)?.text.toString() }

    /** Runs [block] with every API request failing, as with the server down: the API points at a closed port. */
    fun <T> failing(block: () -> T): T {
        RetrofitManager.instance
        val field = RetrofitManager::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        val good = field.get(null) as retrofit2.Retrofit
        val closed = ServerSocket(0).use { it.localPort }
        field.set(null, good.newBuilder().baseUrl("http://127.0.0.1:$closed/v1/").build())
        try { return block() } finally { field.set(null, good) }
    }

    /** Signs a phone number in through the web login page and returns the session token. */
    fun login(phone: String): String {
        val c = URL(h5Url() + "/appAuth/login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.instanceFollowRedirects = false
        c.outputStream.use { it.write("phone_code=852&phone=$phone&name=Test".toByteArray()) }
        c.inputStream.close()
        return c.getHeaderField("Set-Cookie").substringAfter("sid=").substringBefore(";")
    }

    /** Calls the API as the given session; returns the envelope {code, msg, data}. */
    fun api(method: String, path: String, token: String, body: String? = null): org.json.JSONObject {
        val c = URL(apiUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("token", token)
        c.setRequestProperty("Content-Type", "application/json")
        body?.let { b -> c.doOutput = true; c.outputStream.use { it.write(b.toByteArray()) } }
        return org.json.JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** The clinic's side of a booking: sets an order's status on the server. */
    fun setOrderStatus(orderSn: String, status: Int) {
        server.javaClass.getMethod("setOrderStatus", String::class.java, Int::class.javaPrimitiveType).invoke(server, orderSn, status)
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
