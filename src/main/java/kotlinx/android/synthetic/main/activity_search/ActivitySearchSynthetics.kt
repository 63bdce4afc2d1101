/*
 * Activity properties for the activity_search layout's views; each getter searches the current
 * view tree by id on every read.
 */
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.widget.SearchView

// Views of layout activity_search, looked up on the activity.
val Activity.ll_root: LinearLayout get() = findViewById(R.id.ll_root)
/**
 * This search_view is a SearchView, while the ac_input_address package's search_view is a
 * SearchAddressView, so the import picks the type.
 */
val Activity.search_view: SearchView get() = findViewById(R.id.search_view)
val Activity.view_tip: LinearLayout get() = findViewById(R.id.view_tip)
val Activity.tv_tip_doctor: TextView get() = findViewById(R.id.tv_tip_doctor)
val Activity.tv_tip_doctor_center: TextView get() = findViewById(R.id.tv_tip_doctor_center)
val Activity.tv_tip_article: TextView get() = findViewById(R.id.tv_tip_article)
