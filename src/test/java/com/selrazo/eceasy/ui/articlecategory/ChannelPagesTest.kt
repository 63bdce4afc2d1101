/*
 * Launches channel screens directly with explicit extras, signed out, and waits on the main looper
 * with its own waitFor loop until the loaded lists appear. The category browser test checks the
 * left list of parents, with the first one checked, and the right list of headers and children
 * with their corner flags. The level-3 test checks the detail row, article paging, a failed load
 * more followed by a retry, and how the adapter is told of the appended row.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.selrazo.eceasy.config.HomeFragItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.selrazo.eceasy.net.TestBackend

/** Jobs 25 (channel category browser) and 27 (level-3 channel page), logged out, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChannelPagesTest {
    /**
     * Builds the activity from an explicit intent carrying the extras, with no caller activity.
     */
    private fun <A : android.app.Activity> launch(cls: Class<A>, extras: Bundle): A =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get()

    /**
     * Unlike TestBackend.await, this stops at the timeout and then asserts the condition once
     * more, so a condition that turns true at the last moment still passes.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", check())
    }

    @Test
    fun categoryBrowserListsParentsLeftAndHeadersWithChildrenRight() {
        val a = launch(ArticleCategoryActivity::class.java, Bundle().apply { putInt("parentId", 1); putString("titleName", "Health") })
        waitFor { a.leftAdapter.itemList.isNotEmpty() }
        assertEquals(listOf("Nutrition", "Fitness"), a.leftAdapter.itemList.map { it.name })
        assertTrue(a.leftAdapter.itemList[0].isCheck)
        assertEquals(listOf("Nutrition", "Diet plans", "Vitamins", "Fitness", "Running"), a.rightAdapter.itemList.map { it.name })
        // viewType 1 marks a parent header and 0 a child: Nutrition heads Diet plans and Vitamins,
        // and Fitness heads Running.
        assertEquals(listOf(1, 0, 0, 1, 0), a.rightAdapter.itemList.map { it.viewType })
        // rounded corners: first and last child of a group, a lone child both
        assertEquals(listOf(1, 2, 3), a.rightAdapter.itemList.filter { it.viewType != 1 }.map { it.connerIndex })
    }

    @Test
    fun levelThreePageShowsDetailRowThenArticlesAndStaysUnfollowedWhenLoggedOut() {
        // An empty name leaves categoryName to be filled from the channel.
        val a = launch(ArticleCategoryThirdActivity::class.java, Bundle().apply { putInt("id", 111); putString("name", "") })
        waitFor { a.adapter.itemList.any { it.viewType == HomeFragItemType.TYPE_CONTENT } && a.categoryName.isNotEmpty() }
        assertEquals("Diet plans", a.categoryName)
        assertEquals(HomeFragItemType.TYPE_DETAIL, a.adapter.itemList[0].viewType)
        val titles = a.adapter.itemList.filter { it.viewType == HomeFragItemType.TYPE_CONTENT }.map { it.article.article_title }
        assertTrue(titles.containsAll(listOf("Ten foods that keep you full", "Is intermittent fasting safe?")))
        assertFalse(a.collected)
        // 11 articles: the full first page lists 10, load more the 11th
        val refresh = a.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(com.selrazo.eceasy.R.id.refreshLayout)
        assertEquals(10, titles.size)
        // a failed load more asks for the same page again next time
        val toasts = TestBackend.toasts().size
        // Inside failing, every request goes to a closed port, and the working Retrofit is put
        // back when the block ends.
        TestBackend.failing {
            refresh.autoLoadMore()
            waitFor { org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
                TestBackend.toasts().size > toasts }
        }
        // Waits for the refresh layout to return to its idle state before loading more again.
        waitFor { org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        // the list is told of the appended row as an insert at the end
        val shown = a.adapter.itemCount
        val inserted = ArrayList<Pair<Int, Int>>()
        a.adapter.registerAdapterDataObserver(object : androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(positionStart to itemCount) }
        })
        // The retry after the failure; reaching 11 articles shows that the same page was requested
        // again.
        refresh.autoLoadMore()
        waitFor { org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            a.adapter.itemList.count { it.viewType == HomeFragItemType.TYPE_CONTENT } == 11 }
        // Only inserts are recorded: a single entry of one row starting at the old item count.
        assertEquals(listOf(shown to 1), inserted)
    }
}
