package com.selrazo.eceasy.ui.main.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.HomeFragItemType
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.articlecategory.ArticleCategoryActivity
import com.selrazo.eceasy.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Jobs 23 (information channel tabs) and 24 (channel pages: a normal channel and the popular one) on main tab 3. */
@RunWith(RobolectricTestRunner::class)
class InformationTabTest {
    @Before fun setUp() = TestBackend.setUp()

    private fun articles(page: ArticleListFragment) =
        page.adapter.items.filter { it.viewType == HomeFragItemType.TYPE_CONTENT }.map { it.article.article_title }

    private fun loaded(page: ArticleListFragment) = runCatching { articles(page).isNotEmpty() }.getOrDefault(false)

    @Test fun channelTabsOpenPagesWithHeadersAndArticles() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<View>(R.id.tv_article_page).performClick()
        val info = main.articleFragment
        TestBackend.await { info.fragments.size == 3 }
        assertEquals(View.VISIBLE, info.requireView().findViewById<View>(R.id.fl_tab).visibility)

        // "Health" (type 1): banner, hot header over its icon, ad, the article title row, then the channel tree's articles
        val health = info.fragments[0]
        TestBackend.await { loaded(health) && health.adapter.items.first().viewType == HomeFragItemType.TYPE_BANNER }
        assertEquals(listOf(HomeFragItemType.TYPE_BANNER, HomeFragItemType.TYPE_HOT, HomeFragItemType.TYPE_ICONS,
            HomeFragItemType.TYPE_ADS, HomeFragItemType.TYPE_ARTICLE_TITLE), health.adapter.items.take(5).map { it.viewType })
        assertEquals(10, articles(health).size)
        // the hot header's "more" opens the channel's category browser
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        health.requireView().findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.tv_more).performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(ArticleCategoryActivity::class.java.name, browser.component!!.className)

        // "Popular" (type 2) lists its chosen articles in their order, through the "more" dialog
        info.moreTabsDialog!!.flexbox.getChildAt(2).performClick()
        assertEquals(2, info.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
        val popular = info.fragments[2]
        TestBackend.await { loaded(popular) }
        assertEquals(listOf("Your first 5k in eight weeks", "Ten foods that keep you full", "How much sunscreen is enough?",
            "Vitamin D in a sunny city"), articles(popular))
        assertEquals(emptyList<String>(), TestBackend.toasts()) // good answers show no failure
    }
}
