/*
 * Activity properties for views of the activity_article_details layout, each looked up by id on
 * every read rather than held.
 */
package kotlinx.android.synthetic.main.activity_article_details

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.library.base.widget.ToolBarTitle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrazo.eceasy.R

// Views of layout activity_article_details, looked up on the activity.
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
/**
 * Typed FrameLayout here, while root_view is a View or LinearLayout in other layout packages, so
 * the cast must match this layout.
 */
val Activity.root_view: FrameLayout get() = findViewById(R.id.root_view)
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.tv_net_error: TextView get() = findViewById(R.id.tv_net_error)
