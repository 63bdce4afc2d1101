/*
 * Checks the Info tab of the shop screen. A shared helper opens ShopDetailActivity for a shop id
 * through a host activity, then polls until the tab's view meets a condition given by the caller.
 * Each test then taps a control and inspects the intent it started. One test reads the dial intent
 * from the phone row. The other opens the image browser from the strip's second image, checks its
 * starting page and its hidden index, and waits for the save button to write a .jpg into the
 * cache.
 */
package com.selrazo.eceasy.ui.shop.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixlera.touch.BrowseImageActivity
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.ixlera.touch.R as TouchR

/** The shop page's Info tab: its phone dials with the country code (jobs 50, 68); its image strip opens the image browser (job 66). */
@RunWith(RobolectricTestRunner::class)
class ShopInfoFragmentTest {
    @Before fun setUp() = TestBackend.setUp()
    /**
     * dataCode is static on ShopDetailActivity, so it is cleared after each test.
     */
    @After fun tearDown() { ShopDetailActivity.dataCode = null }

    private fun info(bizId: String, done: (View) -> Boolean): ShopDetailActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShopDetailActivity.open(host, bizId, "Shop")
        val shop = Robolectric.buildActivity(ShopDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible().get()
        // The done check runs on every poll; a missing fragment or view makes the chain null, and
        // null == true is false, so the wait goes on.
        TestBackend.await { shop.infoFragment?.view?.let(done) == true }
        return shop
    }

    @Test fun aSinglePhoneDialsWithItsCountryCode() {
        val shop = info("1002") { it.findViewById<View>(R.id.arv_phone).visibility == View.VISIBLE }
        shop.infoFragment!!.requireView().findViewById<View>(R.id.arv_phone).performClick()
        val dial = shadowOf(shop).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+852 2222 0003", dial.data.toString())
    }

    /** Job 66: a tapped image of the strip opens the browser at its index; saving an http image writes it to the cache folder. */
    @Test fun theBrowserOpensAtTheTappedImageAndSavesIt() {
        val shop = info("1001") { it.findViewById<RecyclerView>(R.id.recycler_view_images).adapter?.itemCount == 3 }
        val strip = shop.infoFragment!!.requireView().findViewById<RecyclerView>(R.id.recycler_view_images)
        // The strip is measured and laid out by hand so that view holders exist; without a layout,
        // findViewHolderForAdapterPosition returns null.
        strip.measure(0, 0); strip.layout(0, 0, 1080, 400)
        // Adapter position 1 is the second image, so the browser is expected to open on page 1.
        strip.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.fl_image).performClick()

        val a = Robolectric.buildActivity(BrowseImageActivity::class.java, shadowOf(shop).nextStartedActivity).setup().visible().get()
        assertEquals(1, a.findViewById<ViewPager>(TouchR.id.vp_image).currentItem)
        assertEquals(View.GONE, a.findViewById<View>(TouchR.id.tv_image_index).visibility) // the shop's browser hides the "2/3" index
        val save = a.findViewById<View>(TouchR.id.tv_image_save)
        assertEquals(View.VISIBLE, save.visibility)
        save.performClick()
        val folder = File(a.getCachePath(a), "ddimage")
        TestBackend.await { folder.listFiles()?.any { it.name.endsWith(".jpg") && it.length() > 0 } == true }
    }
}
