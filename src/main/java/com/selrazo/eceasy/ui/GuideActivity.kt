/*
 * First-run introduction screen that shows three GuideView pages in a ViewPager. On creation it
 * records the app_indicators flag, which SplashActivity checks to skip this screen on later
 * launches. The begin button opens the main activity.
 */
package com.selrazo.eceasy.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.util.AccountStore
import com.selrazo.eceasy.widget.GuideView
import com.library.base.base.CommonActivity
import com.library.base.utils.Navigator

class GuideActivity : CommonActivity() {
    companion object GuideLauncher{
        fun start(context: Context) {
            Navigator.instance.startActivityWithAnimation(context,GuideActivity::class.java,null,null,true)
        }
    }

    /**
     * Pages are built once in initData and reused. The adapter only attaches and detaches them.
     */
    private val guideViews = arrayListOf<View>()

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initData(savedInstanceState: Bundle?) {
        guideViews.add(GuideView(activity).apply { showStep(0) })
        guideViews.add(GuideView(activity).apply { showStep(1) })
        guideViews.add(GuideView(activity).apply { showStep(2) })

        val viewPage = findViewById<ViewPager>(R.id.viewpager)
        viewPage.adapter = object: PagerAdapter(){
            // Detaches the page view when the pager drops it. The view stays in guideViews, so it
            // can be added again.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun getCount(): Int {
                return guideViews.size
            }

            // Adds the prebuilt view for this position and returns that same view as the page key,
            // which isViewFromObject then matches by identity.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = guideViews.get(position)
                container.addView(view)
                return view
            }

            override fun isViewFromObject(view : View, `object`: Any): Boolean {
                return view === `object`
            }


        }

    }

    override fun initObjects() {
        setSwipeBackEnabled(false)
        // The flag is set as soon as the guide is shown, not when the user taps begin.
        AccountStore.putMerchantBoolean("app_indicators",true)
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tv_begin).setOnClickListener {
            MainActivity.start(activity)
        }
    }

}
