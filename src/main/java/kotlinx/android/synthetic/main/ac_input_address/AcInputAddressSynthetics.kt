/*
 * Exposes the ac_input_address layout's views as Activity properties. Every read runs findViewById
 * again on the activity's current view tree and caches nothing, so a read finds a view only after
 * this layout is the activity's content.
 */
package kotlinx.android.synthetic.main.ac_input_address

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.widget.SearchAddressView

// Views of layout ac_input_address, looked up on the activity.
val Activity.root_view: View get() = findViewById(R.id.root_view)
/**
 * The property type is applied as a cast at each read, so the view with this id must be a
 * SearchAddressView.
 */
val Activity.search_view: SearchAddressView get() = findViewById(R.id.search_view)
val Activity.view_current_location: View get() = findViewById(R.id.view_current_location)
val Activity.tv_address_simple: TextView get() = findViewById(R.id.tv_address_simple)
val Activity.tv_address_detail: TextView get() = findViewById(R.id.tv_address_detail)
val Activity.view_history: View get() = findViewById(R.id.view_history)
val Activity.view_address_history: View get() = findViewById(R.id.view_address_history)
val Activity.tv_history_title: TextView get() = findViewById(R.id.tv_history_title)
val Activity.recycler_view_history: RecyclerView get() = findViewById(R.id.recycler_view_history)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
