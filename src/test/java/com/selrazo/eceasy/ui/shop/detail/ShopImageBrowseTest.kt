package com.selrazo.eceasy.ui.shop.detail

import android.app.Activity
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

/** Job 66: a tapped image of the shop's strip opens the browser at its index; saving an http image writes it to the cache folder. */
@RunWith(RobolectricTestRunner::class)
class ShopImageBrowseTest {
    @Before fun setUp() = TestBackend.setUp()
    @After fun tearDown() { ShopDetailActivity.dataCode = null }

    @Test fun theBrowserOpensAtTheTappedImageAndSavesIt() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShopDetailActivity.open(host, "1001", "Shop")
        val shop = Robolectric.buildActivity(ShopDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible().get()
        TestBackend.await { shop.infoFragment?.view?.findViewById<RecyclerView>(R.id.recycler_view_images)?.adapter?.itemCount == 3 }
        val strip = shop.infoFragment!!.requireView().findViewById<RecyclerView>(R.id.recycler_view_images)
        strip.measure(0, 0); strip.layout(0, 0, 1080, 400)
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
