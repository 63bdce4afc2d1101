/*
 * Activity properties for the activity_subjects layout's views, each looked up by id on every read
 * and cast to its declared type at that point.
 */
package kotlinx.android.synthetic.main.activity_subjects

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.library.base.widget.ToolBarTitle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrazo.eceasy.R
import com.selrazo.eceasy.widget.DoctorSelectOptionView

// Views of layout activity_subjects, looked up on the activity.
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
val Activity.view_select_option: DoctorSelectOptionView get() = findViewById(R.id.view_select_option)
val Activity.tv_nearby_doctor_tag: TextView get() = findViewById(R.id.tv_nearby_doctor_tag)
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
/**
 * ll_empty is cast to TextView, so the view with this id in the layout must be a TextView or a
 * subclass of it.
 */
val Activity.ll_empty: TextView get() = findViewById(R.id.ll_empty)
val Activity.tv_net_error: TextView get() = findViewById(R.id.tv_net_error)
