/*
 * Shows three BookOrderFragment pages, built from BookStatusType.all_book, wait_confirm and
 * wait_treatment, in a ViewPager2 paired with a tab layout. Both views stay on the same index
 * through currentTab. Selecting a tab moves the pager, and swiping a page moves the tab; each
 * writes currentTab first. After setup, scheduleDataRefresh repeatedly asks the attached
 * BookOrderFragments to reload their orders. Launcher.start opens the screen only when
 * LoginHelper.requireLogin returns true.
 */
package com.selrazo.eceasy.ui.book

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmActivity
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.library.base.utils.CountdownUtils
import com.library.base.utils.Navigator
import com.library.base.widget.tablayout.OnTabSelectListener
import com.library.base.widget.tablayout.SimpleTabEntity
import com.library.base.widget.tablayout.TabEntity
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.activity_book_order.*

class MyBookOrderActivity : BaseVmActivity() {

    override fun isFinishOnBroadcast(): Boolean {
        return true
    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.my_book_record)
    }
    override fun isManualTracking(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_order
    }

    override fun initObjects() {
    }

    // Filled once in initData and reused by the adapter. Its index order is the page order, and it
    // must line up with the entries of R.array.my_book_tab, because the tabs and the pager share
    // positions.
    val fragments: ArrayList<Fragment> = arrayListOf()

    override fun initData(bundle: Bundle?) {
        // The tab count comes from this array's length, which is separate from fragments.size.
        val array = resources.getStringArray(R.array.my_book_tab)
        val data: ArrayList<TabEntity> = ArrayList()
        array.forEach {
            val entity = SimpleTabEntity(it)
            data.add(entity)
        }

        val all = BookOrderFragment.newInstance(BookStatusType.all_book)
        val wait_confirm = BookOrderFragment.newInstance(BookStatusType.wait_confirm)
        val wait_treatment = BookOrderFragment.newInstance(BookStatusType.wait_treatment)
        fragments.add(all)
        fragments.add(wait_confirm)
        fragments.add(wait_treatment)

        commonlayout.setTabData(data)
        // On first setup currentTab is still 0, so both views start on the all_book page.
        commonlayout.currentTab = currentTab
        commonlayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // This handles tab to pager; onPageSelected below handles pager to tab.
                currentTab = position
                viewpager.currentItem = currentTab
            }

            override fun onTabReselect(position: Int) {
            }
        })

        pagerAdapter =
            object : FragmentStateAdapter(this@MyBookOrderActivity) {
                override fun createFragment(position: Int): Fragment {
                    // Returns the prebuilt instance instead of creating a new one. A position
                    // outside 0..2 would throw IndexOutOfBoundsException.
                    return fragments[position]
                }

                override fun getItemCount(): Int {
                    return fragments.size
                }
            }
        viewpager.adapter = pagerAdapter
        viewpager.currentItem = currentTab
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentTab = position
                commonlayout.currentTab = currentTab
            }
        })
        //处理数据刷新
        scheduleDataRefresh()
    }

    private var pagerAdapter: FragmentStateAdapter? = null

    override fun initListeners() {
    }

    // The index shared by the tab layout and the pager. Both listeners write it before moving the
    // other view.
    var currentTab: Int = 0

    private var refreshDisposable: Disposable? = null
    // The block passed to runEvery(5) reloads only the BookOrderFragments currently held by
    // supportFragmentManager, so pages the adapter has not attached are skipped. It then disposes
    // its own subscription and schedules a fresh one, so refreshDisposable always holds the latest
    // Disposable.
    fun scheduleDataRefresh() {
        refreshDisposable =
            CountdownUtils.instance.runEvery(5) {
                supportFragmentManager.fragments.forEach {
                    if (it is BookOrderFragment) {
                        it.loadOrders()
                    }
                }
                refreshDisposable?.dispose()
                scheduleDataRefresh()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the most recently scheduled refresh along with the activity.
        refreshDisposable?.dispose()
    }

    companion object Launcher {
        fun start(context: Context) {
            // requireLogin receives goPage MY_BOOK_RECORD. When it returns false, this method does
            // not start the activity.
            if (LoginHelper.instance.requireLogin(
                    context,
                    goPage = LoginActionGoPage.MY_BOOK_RECORD
                )
            ) {
                Navigator.instance.startActivityWithAnimation(context, MyBookOrderActivity::class.java)
            }
        }
    }

}
