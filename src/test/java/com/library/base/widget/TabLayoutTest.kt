/*
 * Robolectric tests of the selection callbacks of the two tab layouts. One listener appends every
 * select and reselect to events, and each test compares that log as an ordered list. The sliding
 * test puts the tabs above a three-page ViewPager in a real activity, taps a tab strip child twice
 * and then turns the pager. The common test gives two tab entities, then mixes taps with setting
 * currentTab directly. In both tests the listener is set before the first tap, so that tap is
 * logged.
 */
package com.library.base.widget

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.library.base.widget.tablayout.CommonTabLayout
import com.library.base.widget.tablayout.OnTabSelectListener
import com.library.base.widget.tablayout.SimpleTabEntity
import com.library.base.widget.tablayout.SlidingTabLayout
import com.library.base.widget.tablayout.TabEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TabLayoutTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity and an
     * empty events list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = ArrayList<String>()
    /**
     * Each callback is written as text that names its kind and position, so one list holds the
     * order of selects and reselects.
     */
    private val listener = object : OnTabSelectListener {
        override fun onTabSelect(position: Int) { events.add("select $position") }
        override fun onTabReselect(position: Int) { events.add("reselect $position") }
    }

    /** Tapping a tab turns the pager to its page; swiping the pager moves the tab. */
    @Test
    fun slidingTabsDriveTheViewPager() {
        val pager = ViewPager(activity).apply {
            adapter = object : PagerAdapter() {
                // With three pages the strip has three tabs, so index 2 is the last tab.
                override fun getCount() = 3
                override fun getPageTitle(position: Int) = "Page $position"
                override fun isViewFromObject(view: View, obj: Any) = view === obj
                // The added view is itself the page key, so isViewFromObject matches by identity
                // and destroyItem removes that same view.
                override fun instantiateItem(container: ViewGroup, position: Int) =
                    View(container.context).also { container.addView(it) }
                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
            }
        }
        val tabs = SlidingTabLayout(activity)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // Fixed pixel sizes give the strip and the pager real sizes once the content view is
            // laid out.
            addView(tabs, LinearLayout.LayoutParams(400, 100))
            addView(pager, LinearLayout.LayoutParams(400, 400))
        })
        tabs.setOnTabSelectListener(listener)
        tabs.setViewPager(pager)
        // The test treats the layout's first child as the strip holding one tab view for each page
        // title.
        val strip = tabs.getChildAt(0) as ViewGroup

        strip.getChildAt(2).performClick()
        // A second tap on the tab that is already current must give reselect, not a second select.
        // The expected log is "select 2" then "reselect 2".
        strip.getChildAt(2).performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf("select 2", "reselect 2"), events)

        // The other direction: turning the pager moves the tab. No event is asserted for this
        // step.
        pager.currentItem = 1
        assertEquals(1, tabs.currentTab)
    }

    /** CommonTabLayout tells a tap, and setCurrentTab (following a pager) stays quiet. */
    @Test
    fun commonTabsReportTaps() {
        val tabs = CommonTabLayout(activity)
        tabs.setTabData(arrayListOf<TabEntity>(SimpleTabEntity("A"), SimpleTabEntity("B")))
        tabs.setOnTabSelectListener(listener)

        tabs.getChildAt(1).performClick()
        // Setting currentTab in code adds nothing to events. Tab 0 becomes current, so the next
        // tap on it logs "reselect 0".
        tabs.currentTab = 0
        tabs.getChildAt(0).performClick()
        assertEquals(listOf("select 1", "reselect 0"), events)
    }
}
