/*
 * Fragment properties for the fragment_home_doctor_list_view layout's views. Each read goes
 * through requireView(), which throws IllegalStateException when the fragment has no view, then
 * runs findViewById again with nothing cached.
 */
package kotlinx.android.synthetic.main.fragment_home_doctor_list_view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrazo.eceasy.R
import com.selrazo.eceasy.widget.DoctorSelectOptionView
import com.selrazo.eceasy.widget.HomeSearchView

// Views of layout fragment_home_doctor_list_view, looked up on the fragment.
val Fragment.root_view_list: CoordinatorLayout get() = requireView().findViewById(R.id.root_view_list)
val Fragment.appbarlayout: AppBarLayout get() = requireView().findViewById(R.id.appbarlayout)
val Fragment.ll_head: LinearLayout get() = requireView().findViewById(R.id.ll_head)
val Fragment.view_status_bar: View get() = requireView().findViewById(R.id.view_status_bar)
val Fragment.tv_location_name: TextView get() = requireView().findViewById(R.id.tv_location_name)
/**
 * search_view is a HomeSearchView here, not the SearchView or SearchAddressView that other layout
 * packages give the same name.
 */
val Fragment.search_view: HomeSearchView get() = requireView().findViewById(R.id.search_view)
val Fragment.banner_content: FrameLayout get() = requireView().findViewById(R.id.banner_content)
val Fragment.recycler_view_subject: RecyclerView get() = requireView().findViewById(R.id.recycler_view_subject)
/**
 * Cast to DoctorSelectOptionView, as in the activity_subjects and activity_search_result packages.
 */
val Fragment.view_select_option: DoctorSelectOptionView get() = requireView().findViewById(R.id.view_select_option)
val Fragment.refreshLayout: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
/**
 * This layout holds two lists, recycler_view_subject and recycler_view, under different ids, so
 * each getter returns its own RecyclerView.
 */
val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
val Fragment.view_empty: TextView get() = requireView().findViewById(R.id.view_empty)
val Fragment.tv_net_error: TextView get() = requireView().findViewById(R.id.tv_net_error)
