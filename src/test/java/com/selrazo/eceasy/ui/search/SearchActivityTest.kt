/*
 * Checks the search screen's tip panel. Typing a keyword shows the panel with the article tip
 * worded from a format string, and tapping that tip starts the article results with the keyword as
 * the name extra. Clearing the text hides the panel again.
 */
package com.selrazo.eceasy.ui.search

import android.view.View
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.widget.SearchView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Before fun setUp() = TestBackend.setUp()

    /** Job 21: typed text fills the three tips; the article tip opens the article results for that keyword (job 22). */
    @Test fun typedKeywordOpensArticleResults() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val tip = a.findViewById<View>(R.id.view_tip)
        a.findViewById<SearchView>(R.id.search_view).etInput.setText("heart")
        assertEquals(View.VISIBLE, tip.visibility)
        val article = a.findViewById<TextView>(R.id.tv_tip_article)
        // The expected text is formatted from the same string resource, so the check holds in any
        // locale.
        assertEquals(a.getString(R.string.search_tip_article, "heart"), article.text.toString())
        article.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SearchArticleResultActivity::class.java.name, next.component!!.className)
        assertEquals("heart", next.extras!!.getString("name"))
        // Empty text is the case that must hide the panel, and GONE rather than INVISIBLE is
        // expected.
        a.findViewById<SearchView>(R.id.search_view).etInput.setText("")
        assertEquals(View.GONE, tip.visibility)
    }
}
