/*
 * Shows first-level article channels as tabs over a pager of ArticleListFragment pages, with a
 * search box and a "more" dialog for picking a channel. loadData wires the clicks, creates the
 * dialog and a loading skeleton, then asks the presenter for the channel list. Results come back
 * through the HomeView callbacks: showFirstLevelTabs builds the tabs, while showError and
 * dismissLoading fall back to the retry view. The three lists fragments, datas and channelIds
 * share tab indexes and feed both the pager adapter and analytics. A pending channel id in
 * DeepLinkHandler picks the starting tab and is reset to -1 once a tab matches it.
 */
package com.selrazo.eceasy.ui.main.home

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsButtonType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseVmFragment
import com.selrazo.eceasy.config.DeepLinkHandler
import com.selrazo.eceasy.config.SkeletonFactory
import com.selrazo.eceasy.dialog.ArticleFirstLevelDialog
import com.selrazo.eceasy.model.ArticleFirstLevelModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.search.SearchActivity
import com.selrazo.eceasy.widget.HomeSearchView
import com.library.base.widget.tablayout.OnTabSelectListener
import com.library.base.widget.tablayout.SlidingTabLayout

class HomeFragment : BaseVmFragment<ArticlePresenter>(), HomeView {
    /**
     * Carried across reloads. It is set by a deep-link match, a tab tap or restoreSelectedTab, and
     * is applied to the pager after each rebuild.
     */
    var selectedTabIndex = 0
    var moreTabsDialog: ArticleFirstLevelDialog? = null
        private set

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Parallel to datas and channelIds, so index i in each is the same tab. HomePagerAdapter reads
     * this list through its self reference.
     */
    val fragments = ArrayList<ArticleListFragment>()
    private val datas = ArrayList<String>()
    private val channelIds = ArrayList<Int>()


    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int = 2131493039

    /**
     * Does nothing when no skeleton has been created yet, i.e. before loadData runs.
     */
    private fun hideSkeleton() {
        placeholderSkeleton?.hide()
    }

    // Shows the retry view only when no tabs have been loaded yet.
    private fun showNetError() {
        if (fragments.size == 0) {
            view?.findViewById<FrameLayout>(R.id.fl_tab)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_net_error)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_refresh)?.setOnClickListener {
                presenter?.loadFirstLevelList()
            }
        }
    }

    private fun applyStatusBarPadding() {
        // Stores the skeleton created over root_view so that hideSkeleton can hide it once a
        // result or an error arrives.
        placeholderSkeleton = SkeletonFactory.createSkeletonOne(requireView().findViewById<LinearLayout>(R.id.root_view))
    }

    override fun loadData() {
        requireView().findViewById<HomeSearchView>(R.id.search_view)!!.applySearchBackground()
        requireView().findViewById<HomeSearchView>(R.id.search_view)!!.setOnClickListener {
            SearchActivity.start(
                requireView().findViewById<HomeSearchView>(R.id.search_view)!!.getSearchViewTextView(),
                commonActivity,
                AnalyticsScreen.information
            )
        }
        requireView().findViewById<FrameLayout>(R.id.view_more)!!.setOnClickListener {
            moreTabsDialog?.show()
        }
        // The dialog must exist before the presenter call below, so that showFirstLevelTabs has a
        // target for setItems. Until then, tapping view_more does nothing.
        moreTabsDialog = ArticleFirstLevelDialog(commonActivity)
        moreTabsDialog?.setListener(object : ArticleFirstLevelDialog.OnFirstLevelItemClickListener {
            override fun onItemClick(position: Int, itemModel: ArticleFirstLevelModel) {
                // The dialog gets the same list in the same order as the tabs, so its position is
                // also the pager page.
                requireView().findViewById<ViewPager>(R.id.viewpager)!!.currentItem = position
            }
        })
        applyStatusBarPadding()
        presenter?.loadFirstLevelList()
    }

    override fun dismissLoading() {
        super.dismissLoading()
        // Because of this call, a load that finishes without producing any tabs still ends on the
        // retry view.
        showNetError()
    }


    override fun showError(e: String?) {
        super.showError(e)
        hideSkeleton()
        showNetError()
    }

    override fun showFirstLevelTabs(list: List<ArticleFirstLevelModel>?) {
        hideSkeleton()
        view?.findViewById<LinearLayout>(R.id.ll_net_error)?.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.fl_tab)?.visibility = View.VISIBLE
        val titles = ArrayList<String>()
        // On a null or empty list the old fragments and lists are kept, and only the empty text is
        // shown.
        if (list.isNullOrEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.fl_tab)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_empty)!!.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.tv_empty)?.visibility = View.GONE
            moreTabsDialog?.setItems(list)
            // The three lists are cleared together so their indexes stay aligned.
            channelIds.clear()
            fragments.clear()
            datas.clear()
            list.forEachIndexed { index, model ->
                titles.add(model.name)
                fragments.add(
                    ArticleListFragment.newInstance(
                        model.type,
                        model.id,
                        model.name,
                        index
                    )
                )
                datas.add(model.name)
                channelIds.add(model.id)
                // If pendingTargetId is 7 and the ids are [3, 7, 9], selectedTabIndex becomes 1
                // and the pending id drops to -1. Later loads then do not jump again. If no id
                // matches, the previous selectedTabIndex is kept.
                if (DeepLinkHandler.pendingTargetId > -1 && model.id == DeepLinkHandler.pendingTargetId) {
                    selectedTabIndex = index
                    DeepLinkHandler.pendingTargetId = -1
                }
            }

            // A new adapter is built on every load. Its titles mirror datas.
            requireView().findViewById<ViewPager>(R.id.viewpager)!!.adapter =
                HomePagerAdapter(childFragmentManager, childFragmentManager, 1, this, titles)
            view?.findViewById<SlidingTabLayout>(R.id.tablayout)
                ?.setOnTabSelectListener(object : OnTabSelectListener {
                    override fun onTabReselect(position: Int) {}

                    override fun onTabSelect(position: Int) {
                        selectedTabIndex = position
                        trackTabSelected(selectedTabIndex)
                    }
                })
            view?.findViewById<SlidingTabLayout>(R.id.tablayout)?.setViewPager(
                requireView().findViewById(
                    R.id.viewpager
                )
            )

            requireView().findViewById<ViewPager>(R.id.viewpager)!!.currentItem = selectedTabIndex

            // Records the starting tab once per load, since the pager change above is not reported
            // as a tap.
            trackTabSelected(selectedTabIndex)

            // A single channel needs no tab bar.
            if (fragments.size <= 1) {
                requireView().findViewById<FrameLayout>(R.id.fl_tab)!!.visibility = View.GONE
            } else {
                requireView().findViewById<FrameLayout>(R.id.fl_tab)!!.visibility = View.VISIBLE
            }
            // Show the "more" button only when the tabs do not fit the visible width.
            view?.findViewById<HorizontalScrollView>(R.id.tablayout)?.postDelayed({
                // The delay lets layout measure the tabs. The view may have been destroyed during
                // those 200 ms.
                if (view == null) return@postDelayed
                if (requireView().findViewById<SlidingTabLayout>(R.id.tablayout)!!.containerWidth
                    > requireView().findViewById<HorizontalScrollView>(R.id.tablayout)!!.measuredWidth
                ) {
                    requireView().findViewById<FrameLayout>(R.id.view_more)!!.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.view_more)!!.visibility = View.GONE
                }
            }, 200)
        }
    }

    override fun getAnalyticsPage(): TrackParams = TrackParams(
        screen = AnalyticsScreen.information
    )

    override fun showBanner(homeBannerEntity: HomeBannerModel?) {
    }

    override fun showArticleList(datas: List<ArticleListItemModel>?) {
    }

    /**
     * position must be a valid index into channelIds and datas. The channel name is sent as both
     * the item id and the item name.
     */
    fun trackTabSelected(position: Int) {
        AnalyticsTracker.trackClick(
            screen = AnalyticsScreen.primary_channel,
            button = AnalyticsButtonType.navigation_bar,
            itemId = channelIds[position].toString(),
            itemPosition = position.toString()
        )
        AnalyticsTracker.trackTabItem(
            itemId = datas[position],
            itemName = datas[position],
        )
    }

    // Switches to the tab whose channel id is still pending, then clears it.
    fun restoreSelectedTab() {
        // Only the current channelIds are searched. If nothing matches, the pending id stays set
        // and is picked up by the next showFirstLevelTabs.
        if (DeepLinkHandler.pendingTargetId > -1) {
            channelIds.forEachIndexed { index, id ->
                if (id == DeepLinkHandler.pendingTargetId) {
                    selectedTabIndex = index
                    DeepLinkHandler.pendingTargetId = -1
                    requireView().findViewById<ViewPager>(R.id.viewpager)!!.currentItem = selectedTabIndex
                    return
                }
            }
        }
    }


    /**
     * The page count and pages come from self.fragments and the titles from the given list. The
     * superclass is built on qui and beginTran.
     */
    private class HomePagerAdapter(
        fm: FragmentManager,
        qui: FragmentManager,
        beginTran: Int,
        private val self: HomeFragment,
        private val datas: ArrayList<String>
    ) : FragmentPagerAdapter(qui, beginTran) {
        override fun getCount(): Int {
            return self.fragments.size
        }

        // Pages are kept; nothing is destroyed here.
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }

        override fun getPageTitle(position: Int): CharSequence {
            return datas.get(position)
        }

        override fun getItem(position: Int): Fragment {
            return self.fragments.get(position)
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Acts only when the host MainActivity's currentTab is 3. It then records page entry,
        // since tracking is manual, and reloads if the retry view is showing.
        if ((activity as MainActivity).currentTab == 3) {
            trackPageEnter()
            if (view?.findViewById<LinearLayout>(R.id.ll_net_error)?.visibility == View.VISIBLE)
                presenter?.loadFirstLevelList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isManualTracking(): Boolean = true

}
