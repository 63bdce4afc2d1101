/*
 * Activity properties for the activity_shop_detail layout's views. Every read runs findViewById on
 * the current tree, so each value is the view in place at that moment, and nothing is held between
 * reads.
 */
package kotlinx.android.synthetic.main.activity_shop_detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R

// Views of layout activity_shop_detail, looked up on the activity.
val Activity.coordinator_detail: CoordinatorLayout get() = findViewById(R.id.coordinator_detail)
val Activity.appbarlayout: AppBarLayout get() = findViewById(R.id.appbarlayout)
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
/**
 * A second ToolBarTitle under its own id, so toolbarTitle and toolbarTitle_skeleton resolve to
 * different views.
 */
val Activity.toolbarTitle_skeleton: ToolBarTitle get() = findViewById(R.id.toolbarTitle_skeleton)
val Activity.iv_portrait: ImageView get() = findViewById(R.id.iv_portrait)
val Activity.tv_shop_name: TextView get() = findViewById(R.id.tv_shop_name)
val Activity.tv_shop_dec: TextView get() = findViewById(R.id.tv_shop_dec)
val Activity.tv_people_price: TextView get() = findViewById(R.id.tv_people_price)
val Activity.recycler_view_tab: RecyclerView get() = findViewById(R.id.recycler_view_tab)
/**
 * Typed as a plain View here, while view_empty is a TextView in other layout packages, so only
 * View members are reachable without another cast.
 */
val Activity.view_empty: View get() = findViewById(R.id.view_empty)
val Activity.tv_net_error: TextView get() = findViewById(R.id.tv_net_error)
