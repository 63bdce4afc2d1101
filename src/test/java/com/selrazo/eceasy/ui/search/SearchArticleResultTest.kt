/*
 * Runs the article search results screen against TestBackend with three keywords. The search
 * helper launches the screen through its start method from a bare host and replays the recorded
 * intent. One test taps the first hit and expects the detail screen at the search level with the
 * keyword. The other expects the empty view for a keyword with no hits, and a second page loaded
 * for a broad one.
 */
package com.selrazo.eceasy.ui.search

import android.content.Intent
import android.view.View
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import kotlinx.android.synthetic.main.activity_search_article_result.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Job 22: article search results for a keyword (POST search/article {page,limit,name}). */
@RunWith(RobolectricTestRunner::class)
class SearchArticleResultTest {
    /**
     * Clearing the detail screen's current id means no id from an earlier test is still set when
     * this test opens an article.
     */
    @Before fun setUp() { TestBackend.setUp(); ArticleDetailActivity.setCurrentId(null) }

    private fun search(keyword: String): SearchArticleResultActivity {
        val app = Robolectric.buildActivity(android.app.Activity::class.java).setup().get() // the screen the user starts from
        SearchArticleResultActivity.start(app, keyword, AnalyticsScreen.home)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(SearchArticleResultActivity::class.java, intent).setup().visible().get()
    }

    @Test fun keywordListsMatchingArticlesAndATapOpensTheArticleAsASearchHit() {
        val a = search("vitamin")
        TestBackend.await { a.adapter.getItems().isNotEmpty() }
        // Compared as sets, because the order of hits is not part of what is checked.
        assertEquals(setOf("Vitamin D in a sunny city", "Do you need a multivitamin?"), a.adapter.getItems().map { it.article_title }.toSet())
        // Idling the main looper for 100 ms lets the list lay out its rows, so position 0 has a
        // view holder to tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        a.recycler_view.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(com.selrazo.eceasy.R.id.ll_self_rec_content).performClick()
        val next: Intent = shadowOf(a).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        assertEquals(ArticleLevel.SEARCH.level, next.extras!!.getInt("level"))
        assertEquals("vitamin", next.extras!!.getString("name"))
    }

    @Test fun noHitShowsTheEmptyViewAndManyHitsLoadPageByPage() {
        val none = search("zzzz")
        // A keyword with no hits must show the empty view and leave the adapter with no items.
        TestBackend.await { none.tv_empty.visibility == View.VISIBLE }
        assertEquals(0, none.adapter.getItems().size)

        val many = search("s") // more than one page of 10
        TestBackend.await { many.adapter.getItems().size == 10 }
        many.refreshLayout.autoLoadMore()
        // Each poll also idles the looper for 50 ms so the load-more answer can reach the adapter;
        // a second page lifts the count past 10 and sets page to 2.
        TestBackend.await { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); many.adapter.getItems().size > 10 }
        assertEquals(2, many.page)
        assertEquals(emptyList<String>(), TestBackend.toasts()) // good answers show no failure
        // With good answers the network error view stays hidden.
        assertEquals(View.GONE, many.tv_net_error.visibility)
    }
}
