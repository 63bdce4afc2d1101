package kotlinx.android.synthetic.main.activity_mycollection

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.library.base.widget.tablayout.CommonTabLayout
import com.selrazo.eceasy.R

// Views of layout activity_mycollection, looked up on the activity.
val Activity.commonlayout: CommonTabLayout get() = findViewById(R.id.commonlayout)
val Activity.viewpager: ViewPager2 get() = findViewById(R.id.viewpager)
