/*
 * Hosts the three collection tabs (article, channel and doctor) on a ViewPager2 with a tab bar
 * above it. The tab titles and the fragment list are added in the same order, so a tab index
 * equals its page index. Selecting a tab moves the pager, and swiping the pager updates the tab.
 * Both listeners write currentTab, which keeps it in step. start opens the screen only when
 * LoginHelper.requireLogin returns true.
 */
package com.selrazo.eceasy.ui.collection

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.library.base.base.BasePresenter
import com.library.base.utils.Navigator
import com.library.base.widget.tablayout.OnTabSelectListener
import com.library.base.widget.tablayout.SimpleTabEntity
import com.library.base.widget.tablayout.TabEntity
import kotlinx.android.synthetic.main.activity_mycollection.*

class MyCollectionActivity : BaseActivity<BasePresenter<*>>() {
    private var pagerAdapter: FragmentStateAdapter? = null
    var currentTab = 0
    // Fragments are created once in initData and handed out by index from createFragment, so the
    // pager shows these same instances.
    val fragments = ArrayList<Fragment>()
    override fun initData(savedInstanceState: Bundle?) {
        val mTabEntities = ArrayList<TabEntity>()
        mTabEntities.add(SimpleTabEntity(getString(R.string.article)))
        mTabEntities.add(SimpleTabEntity(getString(R.string.channel)))
        mTabEntities.add(SimpleTabEntity(getString(R.string.doctor)))
        commonlayout.setTabData(mTabEntities)
        fragments.add(CollectionArticleFragment.createInstance())
        fragments.add(CollectionChannelFragment.createInstance())
        fragments.add(CollectionDoctorFragment.createInstance())
        // currentTab starts at 0, so the article tab and page are shown first.
        commonlayout.currentTab = currentTab
        commonlayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                currentTab = position
                viewpager.setCurrentItem(currentTab)
            }

            override fun onTabReselect(position: Int) {

            }
        })

        pagerAdapter = object : FragmentStateAdapter(this@MyCollectionActivity) {
            override fun getItemCount(): Int {
                // The page count follows the fragment list, which holds three entries after
                // initData.
                return fragments!!.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        viewpager.adapter = pagerAdapter
        viewpager.setCurrentItem(currentTab)
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentTab = position
                commonlayout.setCurrentTab(position)
            }
        })
    }
    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.my_collection)
    }

    override fun initObjects() {

    }

    override fun initListeners() {

    }

    override fun getLayoutId(): Int = R.layout.activity_mycollection

    // The screen closes when the user logs out.
    override fun shouldFinishOnLogout(): Boolean = true

    override fun isPageTrackingOnCreate(): Boolean = true

    companion object {
        fun start(context: Context) {
            // No bundle is passed to the login check, and navigation happens only when it returns
            // true.
            if (LoginHelper.requireLogin(context, null, LoginActionGoPage.COLLECTION_PAGE))
                Navigator.startActivityWithAnimation(context, MyCollectionActivity::class.java)
        }
    }
}
