/*
 * Shows one article's detail page: it reads an id and a name from the launch extras, asks the
 * presenter for the detail, and fills an icon, a name and a web view with the description HTML.
 * Without a network it shows only an error hint and never loads anything. It implements the shared
 * view interface, so the list, banner and count callbacks are left empty and only
 * showArticleDetail does work. The web view's pause, resume, release and back navigation follow
 * the activity lifecycle.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.model.ArticleCategoryItemModel
import com.selrazo.eceasy.model.ArticleDetailModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.ui.login.JsBridgeHandler
import com.library.base.utils.Navigator
import com.library.base.utils.NetworkUtils
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.utils.spans.TextViewFormatter
import kotlinx.android.synthetic.main.activity_article_description.*

class ArticleDescriptionActivity : BaseActivity<ArticleCategoryPresenter>(), ArticleDescriptionView {

    private var articleId: Int = 0
    private var articleName: String = ""

    companion object {
        /**
         * The keys "id" and "name" must match the ones read in initObjects, where a null name
         * becomes an empty title.
         */
        fun start(ctx: Context, id: Int, name: String?) {
            val bundle = Bundle()
            bundle.putInt("id", id)
            bundle.putString("name", name)
            Navigator.startActivityWithAnimation(ctx, ArticleDescriptionActivity::class.java, bundle = bundle)
        }
    }


    override fun initObjects() {
        intent.extras?.let {
            // If no extras arrive, articleId stays 0 and articleName stays empty.
            articleId = it.getInt("id")
            articleName = it.getString("name") ?: ""
        }
    }

    override fun initListeners() {
    }

    override fun initData(bundle: Bundle?) {
        // without a connection only the error hint is shown
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            tv_net_error.visibility = View.VISIBLE
            scrollView.visibility = View.GONE
            return
        }
        toolbarTitle.setViewTitle(articleName)
        toolbarTitle.setViewLineVisible(true)
        // An empty handler subclass, so nothing is overridden on the bridge handler.
        webView.setJsBridgeHandler(activity, object : JsBridgeHandler() {

        })
        // The safe call skips loading when no presenter is set; the result comes back through
        // showArticleDetail.
        presenter?.loadArticleDetail(articleId)
    }

    override fun getAnalyticsPage(): TrackParams = TrackParams(screen = AnalyticsScreen.article_channel_description, itemId = articleId.toString())

    override fun showBanner(model: HomeBannerModel?) {
    }

    override fun showCategories(mainCategories: ArrayList<ArticleCategoryItemModel>?, articleCategories: ArrayList<ArticleCategoryItemModel>?, title: String?) {
    }

    override fun showTotalCount(totalCount: Int?) {
    }

    override fun showArticleList(list: List<ArticleListItemModel>?) {
    }

    override fun showLoadMoreState(isSuccess: Boolean?) {
    }

    override fun showRefreshResult(isSuccess: Boolean?) {
    }

    override fun showArticleDetail(articleDetailModel: ArticleDetailModel?) {
        // The icon and name are set even for a null model. The HTML loads only when both the model
        // and its description are non-null, with the model name passed alongside.
        ImageLoader.loadImage(articleDetailModel?.image, iv_icon)
        TextViewFormatter.setFormattedText(tv_name, articleDetailModel?.name)
        articleDetailModel?.let {
            it.description?.let { description ->
                webView.loadHtml(description, it.name)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_article_description


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (null != webView) {
            // Releases the web view once the window detaches, after the base class has handled the
            // detach.
            webView.release()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // back key navigates inside the web page first
        if (null != webView && KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // The web view is paused before the base pause and resumed after the base resume, so the
        // two mirror each other.
        webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

}
