/*
 * Opens one collection directory. The directory name becomes the toolbar title, and an
 * ArticleContentFragment for the directory id fills the main container. runActivity packs both
 * values into a bundle. It starts the screen only when LoginHelper.requireLogin returns true, and
 * it passes that method the same bundle and the LOOK_COLLECTION_ARTICLE action.
 */
package com.selrazo.eceasy.ui.collection

import android.content.Context
import android.os.Bundle
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.LoginHelper
import com.selrazo.eceasy.ui.login.LoginActionGoPage
import com.library.base.base.BasePresenter
import com.library.base.utils.Navigator
import kotlinx.android.synthetic.main.activity_look_collection_article.*

class LookCollectionArticleActivity : BaseActivity<BasePresenter<*>>() {
    private var dirName: String? = null
    private var dirId: Int? = null
    override fun initData(savedInstanceState: Bundle?) {
        // Relies on dirName and dirId having been read from the extras in initObjects.
        toolbarTitle.setViewTitle(dirName)
        toolbarTitle.setViewLineVisible(true)
        switchFragment(R.id.fl_main, ArticleContentFragment.newInstance(dirId))
    }

    override fun initObjects() {
        val bundle = intent.extras
        if (bundle != null) {
            dirName = bundle.getString("dirName")
            // Bundle.getInt returns 0 when the key is absent. With no extras at all, dirId stays
            // null and reaches analytics as the text "null".
            dirId = bundle.getInt("dirId")
        }
    }

    override fun initListeners() {

    }

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.collection_article_dir_list, null, dirId.toString())
    }

    override fun getLayoutId(): Int = R.layout.activity_look_collection_article

    companion object {
        fun runActivity(context: Context, dirName: String?, dirId: Int) {
            val bundle = Bundle()
            bundle.putString("dirName", dirName)
            bundle.putInt("dirId", dirId)
            if (LoginHelper.requireLogin(context, bundle, LoginActionGoPage.LOOK_COLLECTION_ARTICLE))
                Navigator.startActivityWithAnimation(
                    context,
                    LookCollectionArticleActivity::class.java,
                    bundle = bundle
                )
        }
    }
}
