package com.selrazo.eceasy.ui.main.article

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.HomeFragItemType
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.articlecategory.ArticleCategoryThirdActivity
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Jobs 18 (home feed), 19 (home channel article list) and 20 (channel picker) on main tab 0. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @Before fun setUp() = TestBackend.setUp()

    @Test fun homeTabShowsHeadersAndChannelTabsWhosePagesListArticles() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val home = main.homeFragment
        TestBackend.await { home.fragments.size == 3 && (home.homeAdapter?.items?.size ?: 0) > 0 }
        // banners/home: one banner row, four icons, one ad; index-channel: the tab strip
        assertEquals(listOf(HomeFragItemType.TYPE_BANNER) + List(4) { HomeFragItemType.TYPE_ICONS } + HomeFragItemType.TYPE_ADS,
            home.homeAdapter!!.items.map { it.viewType })
        assertEquals(listOf("Health", "Nutrition", "Beauty"), home.tabNames)

        // the first page (channel 1, level 1) lists the articles of its channel tree
        val page = home.fragments[0]
        TestBackend.await { page.isAdded && page.view != null && runCatching { page.adapter.items.isNotEmpty() }.getOrDefault(false) }
        val titles = page.adapter.items.filter { it.viewType == HomeFragItemType.TYPE_CONTENT }.map { it.article.article_title }
        assertEquals(10, titles.size)
        assertTrue("Ten foods that keep you full" in titles)

        // the "more" picker moves the pager to the tapped channel
        home.channelDialog!!.flexbox.getChildAt(2).performClick()
        assertEquals(2, home.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)

        // tapping the "Running" icon opens its level-3 channel; an article card opens the article page
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) // lets the lists lay out their rows
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.container).performClick()
        val icon = shadowOf(main).nextStartedActivity
        assertEquals(ArticleCategoryThirdActivity::class.java.name, icon.component!!.className)
        assertEquals(121, icon.extras!!.getInt("id"))
        val cards = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.container).performClick()
        val article = shadowOf(main).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        assertEquals(1, article.extras!!.getInt("channelId"))
        assertEquals(emptyList<String>(), TestBackend.toasts()) // good answers show no failure

        // a pull to refresh builds the channel pages anew, and the first one lists its articles again
        home.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        TestBackend.await { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); home.fragments.size == 3 && home.fragments[0] !== page }
        val again = home.fragments[0]
        TestBackend.await { again.isAdded && runCatching { again.adapter.items.any { it.viewType == HomeFragItemType.TYPE_CONTENT } }.getOrDefault(false) }
    }
}
