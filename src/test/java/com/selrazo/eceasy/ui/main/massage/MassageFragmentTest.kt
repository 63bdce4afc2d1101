/*
 * Opens MainActivity on tab 2, waits for the MassageFragment's shop list to have rows, then checks
 * each card's text against the adapter's own items and drives the category filter through the
 * ShopSelectOptionView listener. shopTab returns the activity too, since started intents are read
 * from it.
 */
package com.selrazo.eceasy.ui.main.massage

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.selrazo.eceasy.widget.ShopSelectOptionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 44: the shop tab lists shop cards from `GET merchant`; filters re-query; a card opens the shop (job 50). */
@RunWith(RobolectricTestRunner::class)
class MassageFragmentTest {
    @Before fun setUp() = TestBackend.setUp()

    private fun shopTab(): Pair<MainActivity, MassageFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.selectFragment(2)
        val f = main.massageFragment
        // runCatching treats an exception from the not yet ready adapter as no rows.
        TestBackend.await { f.view != null && runCatching { f.shopListAdapter.itemCount > 0 }.getOrDefault(false) }
        return main to f
    }

    @Test fun shopCardsShowPriceAndBadgeAndOpenTheShop() {
        val (main, f) = shopTab()
        assertEquals(10, f.shopListAdapter.itemCount) // limit 0 is served as a page of 10 of the 12 shops
        val list = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring and laying out by hand gives the list a size, so holders exist for the first
        // rows without a real window.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        for (i in 0..3) { // nearest first; the recommend badge follows bit 0 of tag
            val shop = f.shopListAdapter.items[i]
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(shop.merchantName, row.findViewById<TextView>(R.id.titleTextView).text.toString())
            // The price is feeRange over 100, cut to a whole number: a feeRange of 12050 shows as
            // "$120 up".
            assertEquals("$${(shop.feeRange / 100).toInt()} up", row.findViewById<TextView>(R.id.fee_range_text).text.toString())
            // tag and 1 tests the lowest bit: tag 3 shows the badge, and tag 2 hides it.
            assertEquals(if (shop.tag and 1 == 1) View.VISIBLE else View.GONE, row.findViewById<View>(R.id.recommendTextView).visibility)
        }
        card.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name, next.component!!.className)
        assertEquals(f.shopListAdapter.items[0].bizId, next.getStringExtra("intent_key_dataCode"))
        // Clears the static dataCode so it does not carry into the next test.
        ShopDetailActivity.dataCode = null
    }

    @Test fun categoryFilterRequeriesAndAnEmptyResultShowsTheEmptyView() {
        val (_, f) = shopTab()
        val option = f.requireView().findViewById<ShopSelectOptionView>(R.id.view_select_option)
        // The listener is called directly, and the await gives the re-query time to replace the
        // rows.
        option.listener!!.onCategorySelected("Facial", "21")
        TestBackend.await { f.shopListAdapter.itemCount == 3 }
        assertTrue(f.shopListAdapter.items.all { it.cateNames!!.contains("Facial") })
        // A code that no shop carries leaves the list empty, which must switch the empty view on.
        option.listener!!.onCategorySelected("None", "999")
        TestBackend.await { f.shopListAdapter.itemCount == 0 }
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.view_empty).visibility)
    }
}
