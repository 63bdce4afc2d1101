/*
 * Activity properties for activity_search_result views. Each getter calls findViewById on every
 * read and casts to the declared type there, so a type mismatch with the layout shows up at the
 * read, not at startup.
 */
package kotlinx.android.synthetic.main.activity_search_result

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrazo.eceasy.R
import com.selrazo.eceasy.widget.DoctorSelectOptionView
import com.selrazo.eceasy.widget.SearchView

// Views of layout activity_search_result, looked up on the activity.
val Activity.search_view: SearchView get() = findViewById(R.id.search_view)
/**
 * Typed DoctorSelectOptionView. The shop result package has a view_select_option under the same
 * id, typed ShopSelectOptionView.
 */
val Activity.view_select_option: DoctorSelectOptionView get() = findViewById(R.id.view_select_option)
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.view_empty: TextView get() = findViewById(R.id.view_empty)
val Activity.tv_net_error: TextView get() = findViewById(R.id.tv_net_error)
