/*
 * HomeAdapter variant for the tertiary channel page that sends the same analytics events as the
 * secondary provider, but with AnalyticsScreen.tertiary_channel and the ARTICLE_THIRD_* expose
 * types. Banner, icon and ad hooks each send two events, one with the expose type and one with the
 * screen and item type. The article hooks send only the screen event. bindHot is not overridden,
 * so the hot section keeps HomeAdapter's own binding.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context

import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.ExposeType
import com.selrazo.eceasy.ui.main.home.HomeAdapter

class TertiaryChannelArticleProvider(context: Context) : HomeAdapter(context) {
    /**
     * A null position is sent as the text "null", because Int?.toString() does not return null.
     */
    override fun trackBannerExpose(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackViewItemList(ExposeType.ARTICLE_THIRD_BANNER, id, content)
            trackItemReach(AnalyticsScreen.tertiary_channel, AnalyticsItemType.banner, id, position.toString())
        }
    }

    /**
     * Click hooks pass null for the second argument and for the last three arguments of
     * trackClick.
     */
    override fun trackBannerClick(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackSelectItem(ExposeType.ARTICLE_THIRD_BANNER, id, content)
            trackClick(AnalyticsScreen.tertiary_channel, null, AnalyticsItemType.banner, id, position.toString(), null, null, null)
        }
    }

    override fun trackIconClick(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackSelectItem(ExposeType.ARTICLE_THIRD_ICON, id, content)
            trackClick(AnalyticsScreen.tertiary_channel, null, AnalyticsItemType.icon, id, position.toString(), null, null, null)
        }
    }

    override fun trackIconExpose(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackViewItemList(ExposeType.ARTICLE_THIRD_ICON, id, content)
            trackItemReach(AnalyticsScreen.tertiary_channel, AnalyticsItemType.icon, id, position.toString())
        }
    }

    override fun trackAdClick(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackSelectItem(ExposeType.ARTICLE_THIRD_AD, id, content)
            trackClick(AnalyticsScreen.tertiary_channel, null, AnalyticsItemType.ad, id, position.toString(), null, null, null)
        }
    }

    override fun trackAdExpose(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackViewItemList(ExposeType.ARTICLE_THIRD_AD, id, content)
            trackItemReach(AnalyticsScreen.tertiary_channel, AnalyticsItemType.ad, id, position.toString())
        }
    }

    /**
     * articleId is converted with a safe call and stays null when absent. position is always
     * turned into text.
     */
    override fun trackArticleClick(articleId: Int?, position: Int?) {
        AnalyticsTracker.apply {
            trackClick(AnalyticsScreen.tertiary_channel, null, AnalyticsItemType.article_item, articleId?.toString(), position.toString(), null, null, null)
        }
    }

    /**
     * Article exposure sends only trackItemReach and has no trackViewItemList call, unlike
     * banners, icons and ads.
     */
    override fun trackArticleExpose(articleId: Int?, position: Int?) {
        AnalyticsTracker.apply {
            trackItemReach(AnalyticsScreen.tertiary_channel, AnalyticsItemType.article_item, articleId?.toString(), position.toString())
        }
    }
}
