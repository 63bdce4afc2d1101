/*
 * Checks under Robolectric how ActivityFilter tracks CommonActivity pages. Opening two pages
 * registers both, and the last one resumed becomes currentActivity. Finishing a page removes it,
 * and finishAll closes the pages still open and leaves no current one.
 */
package com.library.base.app

import android.app.Application
import android.os.Bundle
import com.library.base.base.CommonActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityFilterTest {

  /**
   * PageA and PageB are two distinct CommonActivity subclasses with a platform list-item layout
   * and empty hooks, so hasActivity can be checked per class.
   */
  class PageA : CommonActivity() {
    override fun getLayoutId() = android.R.layout.simple_list_item_1
    override fun initObjects() {}
    override fun initListeners() {}
    override fun initData(savedInstanceState: Bundle?) {}
  }

  class PageB : CommonActivity() {
    override fun getLayoutId() = android.R.layout.simple_list_item_1
    override fun initObjects() {}
    override fun initListeners() {}
    override fun initData(savedInstanceState: Bundle?) {}
  }

  private val filter = ActivityFilter.getInstance()

  /**
   * Empties the registry before each test, so pages left open by another test cannot change
   * currentActivity or hasActivity.
   */
  @Before fun clean() = filter.finishAll()

  @Test fun opened_pages_are_registered_and_the_resumed_one_is_current() {
    val a = Robolectric.buildActivity(PageA::class.java).setup()
    val b = Robolectric.buildActivity(PageB::class.java).setup()
    assertTrue(filter.hasActivity(PageA::class.java))
    // setup() runs B through create, start and resume after A, so B is expected as the current
    // page.
    assertSame(b.get(), filter.currentActivity)
    // Back on A: pausing B and resuming A puts A on top.
    b.pause(); a.resume()
    assertSame(a.get(), filter.currentActivity)
  }

  @Test fun a_finished_page_leaves_the_registry_and_finishAll_closes_the_rest() {
    val a = Robolectric.buildActivity(PageA::class.java).setup()
    val b = Robolectric.buildActivity(PageB::class.java).setup()
    // Only finish() is called on B, with no explicit pause or destroy, yet B must already be gone
    // and A current.
    b.get().finish()
    assertFalse(filter.hasActivity(PageB::class.java))
    assertSame(a.get(), filter.currentActivity)
    filter.finishAll()
    assertTrue(a.get().isFinishing)
    assertNull(filter.currentActivity)
    assertFalse(filter.hasActivity(PageA::class.java))
  }
}
