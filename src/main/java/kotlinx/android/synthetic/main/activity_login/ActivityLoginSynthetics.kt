/*
 * Activity properties for the activity_login layout's views, each fetched with findViewById on
 * every read, so they work only while that layout is the activity's content.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R
import com.selrazo.eceasy.ui.login.DDWebView

// Views of layout activity_login, looked up on the activity.
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
val Activity.webView: DDWebView get() = findViewById(R.id.webView)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.tv_net_error: TextView get() = findViewById(R.id.tv_net_error)
