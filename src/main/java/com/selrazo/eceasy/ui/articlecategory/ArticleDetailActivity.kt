/*
 * Opens an article inside the shared web screen. The companion start method packs optional
 * arguments into extras, initObjects reads them back, and initData turns them into the page
 * address before the base web setup runs. A static current id stops the same article from being
 * started twice and is cleared when the screen is destroyed. Page titles and share events are
 * reported to analytics, and a keyboard layout workaround stays attached while the screen is
 * resumed.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.selrazo.eceasy.analytics.AnalyticsButtonType
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.web.WebActivity
import com.selrazo.eceasy.util.AndroidBug5497Workaround
import com.library.base.utils.Navigator

class ArticleDetailActivity : WebActivity() {

    private var articleId: Int? = null
    private var channelId :Int? = null
    private var articleName:String? = null
    private var levelName :String? = null

    private var articleTitle :String? = null

    /**
     * Sent as the _branch_match_id parameter, and only when the page comes from a deep link.
     */
    private var branchIoId :Long? = null
    private var level :Int? = null
    private var offset :Int? = null
    private var bizId :String? = null
    private var fromDeepLink: Boolean = false
    /**
     * Created on first use in onResume and reused for the matching removal in onPause.
     */
    private val keyBoardWorkaround by lazy { AndroidBug5497Workaround(this) }


    /**
     * For example, articleId 12, channelId 5 and level 1 with no other extras give baseUrl +
     * "/article/12?f=a&channel_id=5&channel_level=1". The name and title are encoded; other
     * values are appended as they are.
     */
    private fun buildUrl(): String {
        val builder = StringBuilder()
        builder.append(AppUrls.getBaseUrl())
        builder.append("/article/$articleId?f=a")
        // A value of -1 counts as no channel, so it is left out of the address.
        if (channelId!=null && channelId != -1){
            builder.append("&channel_id=${channelId}")
        }
        if(articleName!=null){
            builder.append("&name=${Uri.encode(articleName)}")
        }
        if (level!=null){
            builder.append("&channel_level=${level}")
        }
        // Zero, which initObjects stores when the extra is absent, is left out along with negative
        // values.
        if(offset!=null && offset!! >0){
            builder.append("&offset=${offset}")
        }
        if(null != bizId){
            builder.append("&biz_id=${bizId}")
        }

        // share tracking parameters for pages opened from a deep link
        if(fromDeepLink){
            builder.append("&utm_source=ecappshare&utm_medium=referral&utm_campaign=inappshare_${Uri.encode(articleTitle)}&_branch_match_id=${branchIoId}")
        }

        return builder.toString()
    }

    override fun getAnalyticsPage(): TrackParams = TrackParams(screen = AnalyticsScreen.article_detail,
            itemType = AnalyticsItemType.article,itemId = articleId?.toString()
            )


    override fun isLoginRequired(): Boolean = true


    override fun initObjects() {
        intent.extras?.let {
            // getInt and getLong return 0 for absent keys, so whenever extras exist these fields
            // become 0 rather than null, except channelId and level, which stay null when absent.
            articleId = it.getInt("articleId")
            channelId = if (it.containsKey("channelId")) it.getInt("channelId") else null
            level = if (it.containsKey("level")) it.getInt("level") else null
            articleName = it.getString("name")
            offset = it.getInt("offset")
            fromDeepLink = it.getBoolean("fromDeepLink")
            levelName = it.getString("levelName")
            articleTitle = it.getString("articleTitle")
            bizId = it.getString("bizId")
            branchIoId = it.getLong("branchIOId")
        }
    }

    override fun onTitleReceived(title: String) {
        super.onTitleReceived(title)
        // The page title is reported as the channel id, and levelName goes into the slot that
        // matches the level. For example, level SECOND sends it as secondLevel, while a null or
        // unknown level sends no level name.
        when(level){
            ArticleLevel.FIRST.level -> {
                AnalyticsTracker.trackChannelView(channelId = title,firstLevel = levelName)
            }
            ArticleLevel.SECOND.level -> {
                AnalyticsTracker.trackChannelView(channelId = title,secondLevel = levelName)
            }
            ArticleLevel.THIRD.level -> {
                AnalyticsTracker.trackChannelView(channelId = title,thirdLevel = levelName)
            }
            else -> {
                AnalyticsTracker.trackChannelView(channelId = title)
            }
        }
    }

    override fun initData(bundle: Bundle?) {
        // The address is built from the extras read in initObjects and assigned before
        // super.initData, so the base setup starts with it.
        isInterceptorBack = true
        showLocalTitleBar = false
        url = buildUrl()
        super.initData(bundle)
    }

    override fun onPageNavigated() {
        super.onPageNavigated()
        // The screen closes on every navigation away; only deep-link launches then open the main
        // screen at index 3.
        finish()
        // opened from a deep link: return to the main screen
        if(fromDeepLink){
            MainActivity.startWithIndex(activity, 3)
        }
    }

    companion object {
        /**
         * Shared by all instances, this holds the id of the article started last, so a second
         * start with the same id returns early.
         */
        private var currentArticleId :Int? = null
        fun currentArticleId(): Int? = currentArticleId

        fun setCurrentId(id :Int?){
            currentArticleId = id
        }

        fun start(context: Context,articleId: Int?, channelId: Int? = null, level: ArticleLevel? = null, name: String? = null, offset: Int? = null,
                  isFromMainActivity: Boolean = false, fromDeepLink: Boolean = false, levelName :String? = null,
                  articleTitle :String? = null, branchIoId :Long? = null,
                  bizId :String? = null) {

            // the same article is already open
            if(currentArticleId() == articleId)return

            // The guard above compares with ==, so a null articleId while nothing is open also
            // returns without starting anything.
            setCurrentId(articleId)

            val bundle = Bundle()
            // Only non-null values become extras, which lets initObjects tell an absent channelId
            // or level apart with containsKey; fromDeepLink is always written.
            articleId?.let { bundle.putInt("articleId", it) }
            channelId?.let { bundle.putInt("channelId", it) }
            level?.let { bundle.putInt("level",it.level)}
            name?.let { bundle.putString("name", it)}
            if(offset!=null){
                bundle.putInt("offset",offset)
            }
            levelName?.let { bundle.putString("levelName",it) }
            articleTitle?.let { bundle.putString("articleTitle",it) }
            branchIoId?.let { bundle.putLong("branchIOId",it)}
            bundle.putBoolean("fromDeepLink",fromDeepLink)
            bizId?.let { bundle.putString("bizId",it)}
            if(isFromMainActivity){
                // The MainActivity source is passed only when the caller sets isFromMainActivity.
                Navigator.startActivityWithAnimation(context = context, target =ArticleDetailActivity::class.java,bundle = bundle,source = com.selrazo.eceasy.ui.main.MainActivity::class.java )
            }else{
                Navigator.startActivityWithAnimation(context = context, target =ArticleDetailActivity::class.java,bundle = bundle )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the guard lets the same article be started again once this screen is gone.
        currentArticleId = null
    }

    override fun onPause() {
        super.onPause()
        // The layout listener is removed on pause and added back on resume, so it is attached only
        // while the screen is in front.
        keyBoardWorkaround.removeGlobalLayoutListener()
    }

    override fun onResume() {
        super.onResume()
        keyBoardWorkaround.addGlobalLayoutListener()
    }

    override fun onPageEvent(eventData: String?,title :String?,url :String?) {
        // Every page event is tracked as a share click, with eventData as the share option and the
        // page url as the item id.
        AnalyticsTracker.trackClick(screen = AnalyticsScreen.article_detail,button = AnalyticsButtonType.share,
                itemType =AnalyticsItemType.article_share,shareOption = eventData,itemId = url)
    }
}
