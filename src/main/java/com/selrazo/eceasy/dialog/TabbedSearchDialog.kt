/*
 * Builds a bottom dialog with up to two tabs, one added when MedicalCenterCache has entries and
 * one when PrivateHospitalCache has entries, both checked at construction. The tabs in
 * CommonTabLayout and the pages in ViewPager2 come from the same fragments list in the same order.
 * Listeners on both views keep currentTab in step. Picking a hospital in either fragment dismisses
 * the dialog, clears the other fragment's selection and forwards the id and name to
 * OnSelectListener. show() opens the dialog only when at least one cache has data; otherwise it
 * starts the loading requests instead.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.MedicalCenterCache
import com.selrazo.eceasy.config.PrivateHospitalCache
import com.selrazo.eceasy.net.DisposableManager
import com.selrazo.eceasy.ui.search.HospitalFilterFragment
import com.selrazo.eceasy.ui.search.LocalHospitalFilterFragment
import com.library.base.app.AppGlobals
import com.library.base.utils.ScreenUtils
import com.library.base.widget.tablayout.CommonTabLayout
import com.library.base.widget.tablayout.OnTabSelectListener
import com.library.base.widget.tablayout.SimpleTabEntity
import com.library.base.widget.tablayout.TabEntity

class TabbedSearchDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * Set from the constructor argument in init; it must be a FragmentActivity, because the pager
     * adapter casts it to one.
     */
    private var context: Context? = null
    private val fragments = ArrayList<Fragment>()

    private var pagerAdapter: FragmentStateAdapter? = null
    /**
     * Index shared by the tab strip and the pager. When only the private-hospital tab exists,
     * index 0 means that tab.
     */
    var currentTab = 0
    var hospitalFragment: HospitalFilterFragment? = null
        private set
    var departmentFragment: LocalHospitalFilterFragment? = null
        private set

    /**
     * Falls back to the CustomDialog theme; init has already stored context by the time this body
     * runs.
     */
    constructor(context: Context) : this(context, R.style.CustomDialog) {
        this.context = context
    }

    init {
        this.context = context
        initView()
    }

    private fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val contentView = View.inflate(getContext(), R.layout.dialog_hospital_filter, null)
        val contentP = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        super.addContentView(contentView, contentP)
        val dialogWindow = window
        var wlp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            wlp = dialogWindow.attributes
        }
        wlp?.width = ScreenUtils.getScreenWidth() //宽度全屏
        // The height is 85% of the screen, truncated to an int: a 2000 px screen gives 1700 px.
        wlp?.height = (ScreenUtils.getScreenHeight() * 0.85F).toInt()
        dialogWindow?.attributes = wlp
        dialogWindow?.setWindowAnimations(R.style.AnimBottom) // 添加动画
        dialogWindow?.setGravity(Gravity.BOTTOM)
        val cntext = context
        cntext?.let {
            fragments.clear()
            val tabEntities = ArrayList<TabEntity>()
            // A tab and its fragment are added together, so tab position i always matches
            // fragments[i].
            if ((MedicalCenterCache.getMedicalCenters()?.size ?: 0) != 0) {
                tabEntities.add(SimpleTabEntity(AppGlobals.instance.getString(R.string.filter_hospital)))
                hospitalFragment = HospitalFilterFragment.newInstance(it)
                hospitalFragment?.let { it1 -> fragments.add(it1) }
            }

            if ((PrivateHospitalCache.getPrivateHospitals()?.size ?: 0) != 0) {
                tabEntities.add(SimpleTabEntity(AppGlobals.instance.getString(R.string.private_hospital)))
                departmentFragment = LocalHospitalFilterFragment.newInstance(it)
                departmentFragment?.let { it1 -> fragments.add(it1) }
            }

            // Tab data is set only when there is at least one tab.
            if (tabEntities.size != 0) {
                contentView.findViewById<CommonTabLayout>(R.id.commonlayout).setTabData(tabEntities)
            }

            hospitalFragment?.setListener(object : HospitalFilterFragment.OnSelectListener {
                override fun onHospitalSelected(id: String?, name: String?) {
                    dismiss()
                    // Clearing the other fragment leaves at most one selected hospital across both
                    // tabs.
                    departmentFragment?.clearSelection()
                    listener?.onSelect(id, name)
                }
            })
            departmentFragment?.setListener(object : LocalHospitalFilterFragment.OnSelectListener {
                override fun onHospitalSelected(id: String?, name: String?) {
                    dismiss()
                    hospitalFragment?.clearSelection()
                    listener?.onSelect(id, name)
                }
            })

            // currentTab is still 0 here, because init runs before any caller can change it.
            contentView.findViewById<CommonTabLayout>(R.id.commonlayout).currentTab = currentTab
            contentView.findViewById<CommonTabLayout>(R.id.commonlayout).setOnTabSelectListener(object :
                OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    currentTab = position
                    // Tab clicks move the pager and pager swipes update the tab strip in
                    // onPageSelected, so currentTab stays the one shared index.
                    contentView.findViewById<ViewPager2>(R.id.viewpager).currentItem = currentTab
                }

                override fun onTabReselect(position: Int) {

                }
            })
            // The fragments are created once in initView and handed to the pager as fixed
            // instances.
            pagerAdapter = TabFragmentAdapter(it as FragmentActivity, this)
            contentView.findViewById<ViewPager2>(R.id.viewpager).adapter = pagerAdapter
            contentView.findViewById<ViewPager2>(R.id.viewpager).currentItem = currentTab
            contentView.findViewById<ViewPager2>(R.id.viewpager)
                .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        currentTab = position
                        findViewById<CommonTabLayout>(R.id.commonlayout).currentTab = currentTab
                    }
                })
        }
    }

    override fun show() {
        if ((MedicalCenterCache.getMedicalCenters()?.size ?: 0) == 0 && (PrivateHospitalCache.getPrivateHospitals()?.size
                ?: 0) == 0
        ) {
            // With both caches empty, the dialog stays hidden and only the requests start, so show
            // must be called again later. A dialog built while both caches were empty also has no
            // tabs or pages.
            DisposableManager.requestHospitalsAndMedicalCenters()
            DisposableManager.reloadInsurances()
        } else {
            // Reapplies currentTab to both views so that a value a caller set before show takes
            // effect.
            findViewById<CommonTabLayout>(R.id.commonlayout).currentTab = currentTab
            findViewById<ViewPager2>(R.id.viewpager).currentItem = currentTab
            super.show()
        }
    }

    private class TabFragmentAdapter(fragmentActivity: FragmentActivity, tabIndexDialog: TabbedSearchDialog) :
        FragmentStateAdapter(fragmentActivity) {

        private var dialog: TabbedSearchDialog = tabIndexDialog


        /**
         * The pager reads the dialog's list directly, so its count equals the number of tabs built
         * in initView.
         */
        override fun getItemCount(): Int = dialog.fragments.size

        override fun createFragment(position: Int): Fragment {
            // Returns the instance already stored in the list instead of building a new one.
            return dialog.fragments[position]
        }
    }

    var listener: OnSelectListener? = null
        private set

    /**
     * The property's setter is private, so this method is how callers assign the listener.
     */
    fun setListener(listener: OnSelectListener?) {
        this.listener = listener
    }

    interface OnSelectListener {
        fun onSelect(id: String?, name: String?)
    }
}
