/*
 * Activity properties for article_category_activity views; every read is a new findViewById on the
 * activity's current content.
 */
package kotlinx.android.synthetic.main.article_category_activity

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R

// Views of layout article_category_activity, looked up on the activity.
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
val Activity.tv_net_error: TextView get() = findViewById(R.id.tv_net_error)
val Activity.ll_content: LinearLayout get() = findViewById(R.id.ll_content)
/**
 * Two lists sit under separate ids, so recycler_view_category and recycler_view_content return
 * different RecyclerView instances, and each is set up on its own.
 */
val Activity.recycler_view_category: RecyclerView get() = findViewById(R.id.recycler_view_category)
val Activity.recycler_view_content: RecyclerView get() = findViewById(R.id.recycler_view_content)
