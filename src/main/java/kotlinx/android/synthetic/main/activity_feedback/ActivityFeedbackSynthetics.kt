/*
 * Activity properties for the activity_feedback layout's views. Each read calls findViewById
 * again, so code that reads one often repeats the search every time.
 */
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.library.base.widget.ToolBarTitle
import com.library.base.widget.uploadimg.UploadImageView
import com.selrazo.eceasy.R

// Views of layout activity_feedback, looked up on the activity.
val Activity.root_view: LinearLayout get() = findViewById(R.id.root_view)
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
val Activity.tv_contact_style_title: TextView get() = findViewById(R.id.tv_contact_style_title)
/**
 * Both et_ properties are cast to EditText at each read, so the views with these ids must be
 * EditText or a subclass of it.
 */
val Activity.et_contact_style: EditText get() = findViewById(R.id.et_contact_style)
val Activity.tv_feed_back_content_title: TextView get() = findViewById(R.id.tv_feed_back_content_title)
val Activity.et_feed_back_content: EditText get() = findViewById(R.id.et_feed_back_content)
val Activity.tv_upload_view_title: TextView get() = findViewById(R.id.tv_upload_view_title)
/**
 * The cast at each read requires the view with this id to be an UploadImageView.
 */
val Activity.upload_view: UploadImageView get() = findViewById(R.id.upload_view)
val Activity.tv_submit: TextView get() = findViewById(R.id.tv_submit)
