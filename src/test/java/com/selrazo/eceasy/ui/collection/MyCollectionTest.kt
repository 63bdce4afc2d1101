/*
 * Checks the folders tab of the collections screen for a signed-in user, using raw
 * HttpURLConnection requests. signIn posts the login form, takes the sid cookie as the session
 * token and gives it to LoginHelper. A folder named Diet is then created and one article saved
 * into it with that token. The screen is built from a plain intent, and waitFor pumps the main
 * looper until the folder list fills.
 */
package com.selrazo.eceasy.ui.collection

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.selrazo.eceasy.config.LoginHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.selrazo.eceasy.net.TestBackend
import java.net.HttpURLConnection
import java.net.URL

/** Job 58 (my collections, folders tab) for a signed-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyCollectionTest {
    private fun http(method: String, url: String, body: String, type: String, token: String? = null): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Redirects are off, so the Set-Cookie header is read from the login reply itself and
            // not from a page it redirects to.
            instanceFollowRedirects = false
            doOutput = true
            setRequestProperty("Content-Type", type)
            token?.let { setRequestProperty("token", it) }
            outputStream.use { it.write(body.toByteArray()) }
        }

    /** Signs in through the stand-in's login form and keeps the session token as the app does. */
    private fun signIn(): String {
        val c = http("POST", TestBackend.h5Url() + "/appAuth/login", "phone_code=852&phone=91234567", "application/x-www-form-urlencoded")
        // Reading the response first makes sure the exchange is finished before its headers are
        // read.
        c.inputStream.close()
        // The token is the sid cookie value up to the first semicolon; !! fails the test when no
        // sid comes back.
        val token = Regex("sid=([^;]+)").find(c.getHeaderField("Set-Cookie"))!!.groupValues[1]
        LoginHelper.parseUserInfo(JSONObject().put("token", token))
        return token
    }

    private fun waitFor(check: () -> Boolean) {
        // A 10 second deadline; each pass runs queued main-looper work, then sleeps 20 ms so
        // network threads can answer.
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Checked once more after the loop, so the test fails with "timed out" only if the
        // condition is still false.
        assertTrue("timed out", check())
    }

    @Test
    fun folderTabListsTheUsersFoldersWithTheirArticleCounts() {
        val token = signIn()
        val folder = http("POST", TestBackend.apiUrl() + "favorites", "{\"name\":\"Diet\"}", "application/json", token)
        // Here data holds the new folder id as a number.
        val folderId = JSONObject(folder.inputStream.bufferedReader().readText()).getInt("data")
        http("POST", TestBackend.apiUrl() + "favor/article", "{\"article_id\":1,\"favors_id\":$folderId}", "application/json", token).inputStream.close()

        val a = Robolectric.buildActivity(MyCollectionActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity::class.java)).setup().visible().get()
        val articles = a.fragments[0] as CollectionArticleFragment
        // Reading the folder fragment or its adapter can throw before they are set up; runCatching
        // counts that as not ready yet.
        waitFor { runCatching { articles.directoryFragment.directoryAdapter.itemCount > 0 }.getOrDefault(false) }
        val row = articles.directoryFragment.directoryAdapter.items.first { it.name == "Diet" }
        // One article was saved into Diet above.
        assertEquals(1, row.article_num)
    }
}
