/*
 * Runs the search entry screen, which opens with the keyboard up and, as the user types, shows
 * three tips that offer the typed text as a doctor, doctor-centre or article search. Tapping a tip
 * logs a search event and opens the doctor or article result screen with the current input. The
 * origin screen comes in as an AnalyticsScreen name in the "fromPage" extra, which initObjects
 * parses into screen. It is then forwarded to the result screens and to analytics. The companion
 * start launches this screen with a shared-element transition, and onStop and onDestroy hide the
 * keyboard, with onDestroy also detaching the keyboard listener.
 */
package com.selrazo.eceasy.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.transition.Fade
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.widget.SearchView
import com.library.base.utils.KeyboardUtils
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity<ArticleSearchPresenterImpl>(),
    ArticleListView {
    // Origin screen used for search events and forwarded to result screens; it stays home when no
    // "fromPage" extra is present.
    var screen: AnalyticsScreen = AnalyticsScreen.home
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initObjects() {
        setSwipeBackEnabled(false)
        intent?.let {
            it.getStringExtra("fromPage")?.let {
                // valueOf needs the extra to match a constant name exactly, which start provides
                // by writing fromPage.name.
                screen = AnalyticsScreen.valueOf(it)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Opens the keyboard on the input so typing can begin at once.
        KeyboardUtils.showSoftInput(activity, search_view.etInput)
    }

    override fun initListeners() {
        // Fades the rest of the window while the shared search view animates.
        window.enterTransition = Fade()
        window.exitTransition = Fade()
        search_view.attachKeyboardListener(ll_root)
        search_view.setSearchViewClickListener(object : SearchView.SearchViewListener {
            override fun onSearchTextChanged(content: String) {
                // Tips show only for non-empty text, and each one formats the typed content, so
                // typing "flu" puts "flu" into all three tips.
                if (content.length > 0) {
                    view_tip.visibility = View.VISIBLE
                    tv_tip_doctor.text = getString(R.string.search_tip_doctor, content)
                    tv_tip_doctor_center.text = getString(R.string.search_tip_doctor_center, content)
                    tv_tip_article.text = getString(R.string.search_tip_article, content)
                } else {
                    view_tip.visibility = View.GONE
                }
            }

            override fun onSearchSubmitted(content: String) {
                // Submitting only hides the keyboard, because a search starts only from tapping a
                // tip.
                KeyboardUtils.hideSoftInput(activity)
            }

            override fun onSearchClicked() {
                // Plays the shared-element transition in reverse back to the launching screen.
                androidx.core.app.ActivityCompat.finishAfterTransition(activity)
            }
        })
        // Doctor and doctor-centre tips share this listener, so both log item type doctor and open
        // doctor results.
        val mOnClickListener = View.OnClickListener {
            AnalyticsTracker.trackSearchEvent(
                screen,
                AnalyticsItemType.doctor.name,
                search_view.inputContent
            )
            SearchDoctorResultActivity.startWithName(
                activity,
                search_view.inputContent,
                screen
            )
        }
        tv_tip_doctor.setOnClickListener(mOnClickListener)
        tv_tip_doctor_center.setOnClickListener(mOnClickListener)
        tv_tip_article.setOnClickListener {
            AnalyticsTracker.trackSearchEvent(screen, AnalyticsItemType.article.name, search_view.inputContent)
            SearchArticleResultActivity.start(activity, search_view.inputContent, screen)
        }
    }

    override fun showArticles(page: Int, list: List<ArticleListItemModel>?) {}

    override fun onStop() {
        super.onStop()
        // Hides the keyboard when a result screen covers this one or the app goes to the
        // background.
        KeyboardUtils.hideSoftInput(activity)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            // The Up button also uses the reverse transition.
            supportFinishAfterTransition()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        KeyboardUtils.hideSoftInput(activity)
        // Pairs with attachKeyboardListener in initListeners and runs before super.onDestroy.
        search_view.detachKeyboardListener()
        super.onDestroy()
    }

    override fun getAnalyticsPage(): TrackParams {
        // Reports this page as search, not as the origin screen.
        return TrackParams(
            screen = AnalyticsScreen.search
        )
    }

    companion object {
        fun start(shareView: View, context: Activity, fromPage: AnalyticsScreen) {
            // Pairs shareView with the transition name from R.string.search_view, so the view
            // carrying that name here animates from it.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context,
                Pair(
                    shareView,
                    context.getString(R.string.search_view)
                )
            )
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("fromPage", fromPage.name)
            context.startActivity(intent, options.toBundle())
        }
    }
}
