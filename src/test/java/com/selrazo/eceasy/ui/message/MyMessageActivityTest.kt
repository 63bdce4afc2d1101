/*
 * Signs in a test account against TestBackend, opens the messages screen and checks that its two
 * rows come newest first and that tapping the second starts the article detail screen.
 */
package com.selrazo.eceasy.ui.message

import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.util.AccountStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 60: the signed-in user's messages from `GET notifications`, newest first; a row routes by its type. */
@RunWith(RobolectricTestRunner::class)
class MyMessageActivityTest {
    @Test fun messagesListNewestFirstAndARowOpensItsPage() {
        TestBackend.setUp()
        // The token is stored before the screen is built, so its first request is made as this
        // user.
        AccountStore.setToken(TestBackend.login("93000002"))
        val a = Robolectric.buildActivity(MyMessageActivity::class.java).setup().visible().get()
        TestBackend.await { a.adapter.itemCount == 2 }
        assertEquals(listOf("Welcome to Selrazo", "Read: your first 5k"), a.adapter.items.map { it.title })
        a.onItemClick(1) // type 7: the article page
        assertEquals(ArticleDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
