/*
 * Activity properties for the akte_shop_collect_page layout's views, each found with findViewById
 * whenever it is read.
 */
package kotlinx.android.synthetic.main.akte_shop_collect_page

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.library.base.widget.ToolBarTitle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrazo.eceasy.R

// Views of layout akte_shop_collect_page, looked up on the activity.
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
/**
 * view_empty is typed View here, unlike the TextView view_empty of other packages, so text calls
 * need a further cast.
 */
val Activity.view_empty: View get() = findViewById(R.id.view_empty)
val Activity.tv_net_error: TextView get() = findViewById(R.id.tv_net_error)
