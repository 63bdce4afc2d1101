package kotlinx.android.synthetic.main.activity_look_collection_article

import android.app.Activity
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R

// Views of layout activity_look_collection_article, looked up on the activity.
val Activity.toolbarTitle: ToolBarTitle get() = findViewById(R.id.toolbarTitle)
