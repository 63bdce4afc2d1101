/*
 * Checks shop search against TestBackend in two steps. The search screen passes a keyword and a
 * category picked in a dialog to the results screen. The results screen runs a new query when its
 * booking type bar changes. Both tests wait for the first results through the results helper and
 * pick dialog rows by their visible text, so row order does not matter.
 */
package com.selrazo.eceasy.ui.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.ShopTypeCache
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.widget.SearchView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 46 (shop search: keyword and filters to the results) and 47 (the results re-query on a filter bar edit). */
@RunWith(RobolectricTestRunner::class)
class SearchShopTest {
    @Before fun setUp() = TestBackend.setUp()

    /** Taps the row showing [name] in the list [listId] of the dialog in front. */
    private fun pick(listId: Int, name: String) {
        // The list is laid out at 1080 by 4000 so every row is bound; findViewsWithText matches
        // text that contains name, ignoring case, and the first matching row is clicked, while
        // first throws if no row matches.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(listId)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { row -> ArrayList<View>().also { row.findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
            .performClick()
    }

    private fun results(intent: Intent): SearchShopResultActivity {
        val a = Robolectric.buildActivity(SearchShopResultActivity::class.java, intent).setup().visible().get()
        // runCatching turns an exception from reading the adapter too early into false, so the
        // wait keeps polling instead of failing.
        TestBackend.await { runCatching { a.shopListAdapter.itemCount > 0 }.getOrDefault(false) }
        return a
    }

    @Test fun keywordAndCategoryReachTheResults() {
        val search = Robolectric.buildActivity(SearchShopActivity::class.java).setup().visible().get()
        search.findViewById<SearchView>(R.id.search_view).etInput.setText("Foot")
        // The category dialog lists the cached shop types, so the cache must be filled before the
        // row is tapped.
        TestBackend.await { ShopTypeCache.getShopTypes()?.isNotEmpty() == true }
        search.findViewById<View>(R.id.ll_select_category).performClick()
        pick(R.id.recyclerview, "Massage")
        search.findViewById<View>(R.id.tv_search).performClick()
        val a = results(shadowOf(search).nextStartedActivity)
        assertEquals("Foot", a.searchCondition.merchantName)
        // The picked Massage category reaches the results as cateId 1, with its name shown on the
        // filter bar.
        assertEquals("1", a.searchCondition.cateId)
        assertEquals("Massage", a.findViewById<TextView>(R.id.tv_category).text.toString())
        assertEquals(listOf("Mong Kok Foot Spa", "Causeway Foot Care").sorted(), a.shopListAdapter.items.map { it.merchantName }.sorted())
    }

    @Test fun aFilterBarEditRequeries() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The results screen is started directly with cateId 1 and an empty list, skipping the
        // search screen.
        SearchShopResultActivity.start(host, ShopSearchConditionBean().apply { cateId = "1"; selectedCategoryName = "Massage" }, arrayListOf(), AnalyticsScreen.shop_list)
        val a = results(shadowOf(host).nextStartedActivity)
        assertEquals(9, a.shopListAdapter.itemCount)
        a.findViewById<View>(R.id.tv_book_type_view).performClick()
        // The booking option is matched by its string resource text, so the test follows the app's
        // wording in any locale.
        pick(R.id.rl_ey_items_data, RuntimeEnvironment.getApplication().getString(R.string.book_type_material))
        TestBackend.await { a.shopListAdapter.itemCount == 2 } // the recommended (tag 1) massage shops
        assertEquals(1, a.searchCondition.tag)
        // Of the 9 massage shops only bizIds 1001 and 1007 remain, compared as a set.
        assertEquals(setOf("1001", "1007"), a.shopListAdapter.items.map { it.bizId }.toSet())
    }
}
