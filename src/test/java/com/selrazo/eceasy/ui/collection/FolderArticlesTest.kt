/*
 * Drives a collection folder's article screen through its per-article menu. Fixtures are made with
 * TestBackend api calls using the same token the screen uses. The screen is launched with
 * LookCollectionArticleActivity.runActivity from a host activity, and its real dialogs are
 * clicked. row forces a measure and layout so RecyclerView rows exist under Robolectric, and menu
 * builds on it to reach an article's menu icon. After each action the test waits for the screen's
 * change or toast, then reads the folder back from the backend.
 */
package com.selrazo.eceasy.ui.collection

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.util.AccountStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Job 59: a folder's article list and its per-article menu (delete, move to folder, remark). */
@RunWith(RobolectricTestRunner::class)
class FolderArticlesTest {
    private lateinit var token: String

    /**
     * The same token goes into AccountStore, so the screen reads the folders this test creates.
     */
    @Before fun setUp() { TestBackend.setUp(); token = TestBackend.login("93000059"); AccountStore.setToken(token) }
    @After fun tearDown() = AccountStore.setToken("")

    /**
     * The new folder's id comes back in data as a string, hence toInt.
     */
    private fun folder(name: String) = TestBackend.api("POST", "favorites", token, """{"name":"$name"}""").getString("data").toInt()

    /**
     * The folder's saved articles as JSONObjects, kept in the order the backend lists them.
     */
    private fun saved(folderId: Int) = TestBackend.api("GET", "favor/article?favors_id=$folderId", token)
        .getJSONObject("data").getJSONArray("list").let { l -> (0 until l.length()).map { l.getJSONObject(it) } }

    /**
     * Null until a toast has been shown, so the awaits that compare toast text simply keep
     * polling.
     */
    private fun toast() = TestBackend.toasts().lastOrNull()

    /** Lays out the list and returns the row of the item at position. */
    private fun row(list: RecyclerView, position: Int): View {
        // Runs main-thread work already queued, so data loaded into the adapter reaches the list
        // before layout.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // An exact 1080 by 1920 measure and layout make the adapter bind its visible rows; without
        // it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Fails with a null error for a position of -1 or one off-screen.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the menu of a saved article and picks a row (0 delete, 1 move to folder, 2 remark). */
    private fun menu(page: ArticleContentFragment, articleId: Int, choice: Int) {
        // indexOfFirst gives -1 when the article is not listed, which row then fails on.
        val position = page.contentAdapter.items.indexOfFirst { it.article_id == articleId }
        row(page.requireView().findViewById(R.id.recycler_view), position).findViewById<View>(R.id.icon_drag).performClick()
        // choice is a child index into ll_items, whose rows follow the order in the comment above.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_items).getChildAt(choice).performClick()
    }

    @Test fun menuDeletesMovesAndRemarksTheFoldersArticles() {
        val sleep = folder("Sleep")
        val travel = folder("Travel")
        listOf(1, 2, 3).forEach { TestBackend.api("POST", "favor/article", token, """{"article_id":$it,"favors_id":$sleep}""") }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LookCollectionArticleActivity.runActivity(host, "Sleep", sleep)
        val screen = Robolectric.buildActivity(LookCollectionArticleActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible().get()
        val page = screen.supportFragmentManager.fragments.filterIsInstance<ArticleContentFragment>().first()
        TestBackend.await { page.contentAdapter.items.size == 3 }

        menu(page, 1, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        TestBackend.await { page.contentAdapter.items.none { it.article_id == 1 } }
        // Sleep keeps 3 and 2, with the later-saved article first, so 3 comes before 2.
        assertEquals(listOf(3, 2), saved(sleep).map { it.getInt("article_id") })

        menu(page, 2, 1)
        val folders = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // The folder picker fills its list asynchronously; all three rows must be there before
        // searching them.
        TestBackend.await { (folders.adapter?.itemCount ?: 0) == 3 }
        // Travel is found by its row's name text, not by an assumed position.
        val target = (0 until 3).first { row(folders, it).findViewById<TextView>(R.id.name).text == "Travel" }
        row(folders, target).performClick()
        TestBackend.await { toast() == screen.getString(R.string.text_moved_success) }
        assertEquals(listOf(2), saved(travel).map { it.getInt("article_id") })

        menu(page, 3, 2)
        TestBackend.await { toast() == "Remark saved" }
        // The remark saved for article 3 is compared with the article's title as the list shows
        // it, not with a fixed string.
        assertEquals(page.contentAdapter.items.first { it.article_id == 3 }.article_title, saved(sleep).first { it.getInt("article_id") == 3 }.getString("remark"))
    }
}
