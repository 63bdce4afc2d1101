/*
 * Splits a doctor's clinic list into horizontal tabs, one per clinic, each backed by its own
 * DoctorClinicItemFragment inside container_layout. setData stores the list and, once the fragment
 * is initialized, rebuilds the tab beans and child fragments in matching order. onVisible replays
 * stored data on first visibility. A tab click marks its bean selected, centers the tab and calls
 * showFragment with the same position, which relies on tabFinalList and fragmentList staying
 * index-aligned. showFragment adds each child once and afterwards only shows or hides it, with
 * currentFragment tracking the visible one.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.DoctorClinicInfoItemModel
import com.selrazo.eceasy.model.DoctorDetailTabBean
import com.library.base.base.BaseFragment
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils

class DoctorClinicFragment : BaseFragment() {

    /**
     * Assigned in loadData. setData and the click listener both use it, and as a lateinit it
     * throws if read before that assignment.
     */
    lateinit var tabAdapter: DoctorClinicTabAdapter
    /**
     * Last list passed to setData, kept so onVisible can rebuild the tabs when setData arrived
     * before the fragment was initialized.
     */
    private var partitionModels: List<DoctorClinicInfoItemModel>? = null
    private var sourceType = 0
    /**
     * Child currently shown. It is null before the first showFragment and right after setData
     * removes the old children.
     */
    private var currentFragment: DoctorClinicItemFragment? = null

    /**
     * Switches the visible child to fragmentList[position]. It clears every resume flag and sets
     * the chosen one. It adds the child under tag "f_" plus position if the manager does not
     * already hold it, otherwise shows it, and then hides the previous child. Selecting the child
     * that is already current does nothing, and a position past the end is ignored.
     */
    private fun showFragment(position: Int) {
        if (position >= fragmentList.size) {
            return
        }
        val fragment = fragmentList[position]
        if (fragment != currentFragment) {
            for (child in fragmentList) {
                child.setResumeFlag(false)
            }
            fragment.setResumeFlag(true)
            // Checking both the manager's fragment list and the tag lookup catches an instance the
            // manager already holds, so the same fragment is not added twice.
            val fragments = childFragmentManager.fragments
            val savedFragment = childFragmentManager.findFragmentByTag("f_$position")
            val transaction = childFragmentManager.beginTransaction()
            // Add the fragment only once; afterwards it is just shown again
            if (!fragment.isAdded && !fragments.contains(fragment) && fragment != savedFragment) {
                transaction.add(R.id.container_layout, fragment, "f_$position")
            } else {
                transaction.show(fragment)
            }
            if (currentFragment != null) {
                transaction.hide(currentFragment!!)
            }
            // commitAllowingStateLoss does not throw when called after state is saved, but the
            // transaction may then be lost on restore.
            transaction.commitAllowingStateLoss()
            currentFragment = fragment
        }
    }

    /**
     * Rebuilds all tabs and children from list. The arguments are stored first so that a call made
     * before initialization is replayed by onVisible. A null list keeps the current tabs.
     */
    fun setData(list: List<DoctorClinicInfoItemModel>?, type: Int) {
        partitionModels = list
        sourceType = type
        if (!isInitialized) {
            return
        }
        if (list != null) {
            // Old children are removed in one transaction before the lists are cleared, so no
            // stale fragment stays attached under a tag that is about to be reused.
            val removeTransaction = childFragmentManager.beginTransaction()
            for (child in fragmentList) {
                if (child.isAdded || child == currentFragment) {
                    removeTransaction.remove(child)
                }
            }
            removeTransaction.commitAllowingStateLoss()
            currentFragment = null
            fragmentList.clear()
            tabList.clear()
            tabFinalList.clear()
            tabAdapter.clear()
            // Collects the unique partition names in first-seen order: names A, B, A give tabList
            // A, B.
            for (model in list) {
                if (!hasTab(model.partition_name)) {
                    val tab = DoctorDetailTabBean()
                    tab.setName(model.partition_name)
                    tabList.add(tab)
                }
            }
            // Each clinic gets its own tab and fragment, grouped by partition name. For A, B, A
            // this yields A(1), A(2), B, and fragmentList is built in the same order, so a tab's
            // position equals its fragment's position.
            for (tab in tabList) {
                val subList: MutableList<DoctorClinicInfoItemModel> = ArrayList()
                for (model in list) {
                    if (model.partition_name == tab.name) {
                        subList.add(model)
                    }
                }
                val count = subList.size
                var index = 0
                // Clinics sharing a partition name get a numbered suffix
                for (model in subList) {
                    val finalTab = DoctorDetailTabBean()
                    if (count > 1) {
                        finalTab.setName(model.partition_name + "(" + (index + 1) + ")")
                    } else {
                        finalTab.setName(model.partition_name)
                    }
                    tabFinalList.add(finalTab)
                    val models: MutableList<DoctorClinicInfoItemModel> = ArrayList()
                    models.add(model)
                    fragmentList.add(DoctorClinicItemFragment.FACTORY.newInstance(models, type))
                    index++
                }
            }
            // Only the first tab starts selected, matching the showFragment(0) call that follows.
            if (tabFinalList.size > 0) {
                val tab = tabFinalList[0]
                tab.isSelect = true
            }
            tabAdapter.appendItems(tabFinalList)
            showFragment(0)
        }
    }

    /**
     * Makes onVisible replay setData only on the first visibility.
     */
    private var firstLoad = true
    private val fragmentList = ArrayList<DoctorClinicItemFragment>()
    private val tabList = ArrayList<DoctorDetailTabBean>()
    private val tabFinalList = ArrayList<DoctorDetailTabBean>()

    /**
     * Compares against the unique names gathered so far in tabList, not against the suffixed final
     * names.
     */
    fun hasTab(name: String): Boolean {
        for (tab in tabList) {
            if (tab.name == name) {
                return true
            }
        }
        return false
    }

    // Name of the selected tab without its numbered suffix
    fun getSelectedTabName(): String {
        // Takes the text before the first "(", so A(2) gives A; a name that itself contains "(" is
        // cut there too. Returns an empty string when no tab is selected or the selected name is
        // empty.
        for (tab in tabFinalList) {
            if (tab.isSelect && !TextUtils.isEmpty(tab.name)) {
                val arr = tab.name.split("(")
                return arr[0]
            }
        }
        return ""
    }

    /**
     * Scrolls the tab strip by the offset between the item's center and half the screen width. For
     * example, width 1080, item left 700 and item width 200 give 700 - (540 - 100) = 260 pixels. A
     * null view is ignored.
     */
    fun scrollTabToCenter(view: View?) {
        if (view == null) return
        val screenCenter = resources.displayMetrics.widthPixels / 2
        val itemWidth = view.width
        val itemLeft = view.left
        val scrollX = itemLeft - (screenCenter - itemWidth / 2)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_tab)
        recyclerView.smoothScrollBy(scrollX, 0)
    }

    override fun getLayoutId(): Int = R.layout.fragment_doctor_clinic
    override fun initViews(savedInstanceState: Bundle?) {}
    override fun initData() {}
    /**
     * Sets up the horizontal tab strip with its adapter, its spacing and its click handling.
     */
    override fun loadData() {
        val layoutManager = LinearLayoutManager(commonActivity)
        layoutManager.setOrientation(RecyclerView.HORIZONTAL)
        val recyclerViewTab = requireView().findViewById<RecyclerView>(R.id.recycler_view_tab)
        recyclerViewTab.setLayoutManager(layoutManager)
        tabAdapter = DoctorClinicTabAdapter(commonActivity)
        val recyclerViewTab2 = requireView().findViewById<RecyclerView>(R.id.recycler_view_tab)
        recyclerViewTab2.setAdapter(tabAdapter)
        val recyclerViewTab3 = requireView().findViewById<RecyclerView>(R.id.recycler_view_tab)
        recyclerViewTab3.addItemDecoration(TabSpacingDecoration())
        tabAdapter.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            // Clears every selection and marks the clicked tab. It then redraws the whole list,
            // centers the tab and shows the child at the same index.
            override fun onItemClick(itemView: View?, position: Int) {
                val tabs = tabAdapter.getItems()
                for (tab in tabs) {
                    tab.isSelect = false
                }
                tabs[position].isSelect = true
                tabAdapter.notifyDataSetChanged()
                scrollTabToCenter(itemView)
                showFragment(position)
            }

            override fun onItemLongClick(itemView: View?, position: Int) {}
        })
    }

    /**
     * Applies the data stored by an earlier setData call the first time this fragment becomes
     * visible. Later visibility keeps the existing tabs.
     */
    override fun onVisible() {
        super.onVisible()
        if (firstLoad) {
            firstLoad = false
            setData(partitionModels, sourceType)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds a 12 dp gap to the right of every tab, including the last one.
     */
    class TabSpacingDecoration : RecyclerView.ItemDecoration() {
        private val spacing = ScreenUtils.dpToPx(12f)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = spacing
        }
    }
}
