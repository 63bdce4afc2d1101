/*
 * Activity properties for the activity_article_description layout's views, each found by id again
 * on every read.
 */
package kotlinx.android.synthetic.main.activity_article_description

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R
import com.selrazo.eceasy.ui.login.DDWebView

// Views of layout activity_article_description, looked up on the activity.
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
/**
 * Names such as this one recur in other layout packages, and the import decides which package's
 * getter and type a name refers to.
 */
val Activity.tv_net_error: TextView get() = findViewById(R.id.tv_net_error)
val Activity.scrollView: NestedScrollView get() = findViewById(R.id.scrollView)
val Activity.iv_icon: ImageView get() = findViewById(R.id.iv_icon)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
/**
 * Read as DDWebView, so the view with this id must be that class or a subclass of it.
 */
val Activity.webView: DDWebView get() = findViewById(R.id.webView)
