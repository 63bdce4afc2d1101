/*
 * Opens AboutUsActivity and checks its fixed version text. It then waits for the contents request
 * to fill the RecyclerView and checks that every loaded item has a title.
 */
package com.selrazo.eceasy.ui.about

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutUsActivityTest {
    @Before fun setUp() = TestBackend.setUp()

    /** Job 64: the version line and one row per entry of GET contents. */
    @Test fun showsVersionAndContentRows() {
        val a = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("V0.9.0", a.findViewById<TextView>(R.id.tv_version).text.toString())
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        // The list fills asynchronously; await idles the main looper until at least one row
        // exists.
        TestBackend.await { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue(a.adapter!!.getItems().all { !it.title.isNullOrEmpty() })
    }
}
