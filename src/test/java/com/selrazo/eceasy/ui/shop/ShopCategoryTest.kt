/*
 * Checks the shop category screens against TestBackend. The first test expects the all-categories
 * screen to split the types into two grids, and to start the single-category screen with the
 * tapped type's code and name. The second test starts that screen with a code but no name, expects
 * it to fetch its title and list that category's shops, and expects a row to open the shop detail.
 * tearDown clears ShopDetailActivity.dataCode, which lives on the class and not on an instance.
 */
package com.selrazo.eceasy.ui.shop

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.library.base.widget.ToolBarTitle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 48 (all shop categories in two grids by type) and 49 (one category's shops, titled by lookup when no name is given). */
@RunWith(RobolectricTestRunner::class)
class ShopCategoryTest {
    @Before fun setUp() = TestBackend.setUp()
    @After fun tearDown() { ShopDetailActivity.dataCode = null }

    /**
     * A getter, so each read builds a new bare host; each test reads it once and keeps it in h,
     * because the started intent is recorded on that one host.
     */
    private val host get() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun row(list: RecyclerView, i: Int): View {
        // Laying out at 1080 by 4000 binds the rows so position i has a view holder; i must be
        // within the item count, or the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test fun theTwoGridsSplitByTypeAndATapOpensTheCategory() {
        val h = host
        AllShopsTypeActivity.start(h)
        val a = Robolectric.buildActivity(AllShopsTypeActivity::class.java, shadowOf(h).nextStartedActivity).setup().visible().get()
        // runCatching treats an adapter that is not ready yet as empty, so the wait keeps polling.
        TestBackend.await { runCatching { a.singleAdapter.itemCount > 0 }.getOrDefault(false) }
        assertEquals(listOf("Massage", "Beauty salon"), a.allAdapter.items.map { it.name })
        assertEquals(listOf("Foot massage", "Sports massage", "Facial"), a.singleAdapter.items.map { it.name })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_massage).visibility)
        // Position 2 of the massage grid is Facial, the third single type, whose code is 21.
        row(a.findViewById(R.id.recycler_view_massage), 2).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SpecialShopTypeActivity::class.java.name, next.component!!.className)
        assertEquals("21", next.getStringExtra("intent_key_dataCode"))
        assertEquals("Facial", next.getStringExtra("intent_key_name"))
    }

    @Test fun aCategoryWithoutNameLooksUpItsTitleAndListsItsShops() {
        val h = host
        // A null name makes the screen look up the title for code 21 itself.
        SpecialShopTypeActivity.start(h, "21", null)
        val a = Robolectric.buildActivity(SpecialShopTypeActivity::class.java, shadowOf(h).nextStartedActivity).setup().visible().get()
        val title = a.findViewById<ToolBarTitle>(R.id.toolbarTitle).tvTitle
        TestBackend.await { title.text.toString() == "Facial" && runCatching { a.shopListAdapter.itemCount > 0 }.getOrDefault(false) }
        assertEquals(setOf("1003", "1006", "1010"), a.shopListAdapter.items.map { it.bizId }.toSet())
        row(a.findViewById(R.id.recycler_view), 0).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name, next.component!!.className)
        // Row 0 must open the detail for the adapter's first item, whatever order the shops arrive
        // in.
        assertEquals(a.shopListAdapter.items[0].bizId, next.getStringExtra("intent_key_dataCode"))
    }
}
