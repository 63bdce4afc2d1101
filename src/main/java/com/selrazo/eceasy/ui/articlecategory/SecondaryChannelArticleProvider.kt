/*
 * HomeAdapter variant for the secondary channel page that redirects every analytics hook to
 * AnalyticsScreen.secondary_channel and the ARTICLE_SECOND_* expose types. Each banner, icon and
 * ad hook sends two events: trackViewItemList or trackSelectItem with the expose type, then
 * trackItemReach or trackClick with the screen and item type. The article hooks send only the
 * second kind. bindHot keeps the base binding and replaces the click action of the tv_all view.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context

import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.ExposeType
import com.selrazo.eceasy.model.ArticleItemModel
import com.selrazo.eceasy.ui.main.home.HomeAdapter
import com.library.base.app.ActivityFilter
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.CommonActivity

class SecondaryChannelArticleProvider(context: Context) : HomeAdapter(context) {
    /**
     * position is converted with toString, so a null position is sent as the text "null" rather
     * than as null.
     */
    override fun trackBannerExpose(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackViewItemList(ExposeType.ARTICLE_SECOND_BANNER, id, content)
            trackItemReach(AnalyticsScreen.secondary_channel, AnalyticsItemType.banner, id, position.toString())
        }
    }

    override fun trackBannerClick(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackSelectItem(ExposeType.ARTICLE_SECOND_BANNER, id, content)
            // The trailing null arguments of trackClick are left empty for every click hook in
            // this class.
            trackClick(AnalyticsScreen.secondary_channel, null, AnalyticsItemType.banner, id, position.toString(), null, null, null)
        }
    }

    override fun trackIconClick(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackSelectItem(ExposeType.ARTICLE_SECOND_ICON, id, content)
            trackClick(AnalyticsScreen.secondary_channel, null, AnalyticsItemType.icon, id, position.toString(), null, null, null)
        }
    }

    override fun trackIconExpose(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackViewItemList(ExposeType.ARTICLE_SECOND_ICON, id, content)
            trackItemReach(AnalyticsScreen.secondary_channel, AnalyticsItemType.icon, id, position.toString())
        }
    }

    override fun trackAdClick(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackSelectItem(ExposeType.ARTICLE_SECOND_AD, id, content)
            trackClick(AnalyticsScreen.secondary_channel, null, AnalyticsItemType.ad, id, position.toString(), null, null, null)
        }
    }

    override fun trackAdExpose(id: String?, content: String?, position: Int?) {
        AnalyticsTracker.apply {
            trackViewItemList(ExposeType.ARTICLE_SECOND_AD, id, content)
            trackItemReach(AnalyticsScreen.secondary_channel, AnalyticsItemType.ad, id, position.toString())
        }
    }

    /**
     * A null articleId stays null through the safe call, while a null position still becomes the
     * text "null".
     */
    override fun trackArticleClick(articleId: Int?, position: Int?) {
        AnalyticsTracker.apply {
            trackClick(AnalyticsScreen.secondary_channel, null, AnalyticsItemType.article_item, articleId?.toString(), position.toString(), null, null, null)
        }
    }

    override fun trackArticleExpose(articleId: Int?, position: Int?) {
        AnalyticsTracker.apply {
            trackItemReach(AnalyticsScreen.secondary_channel, AnalyticsItemType.article_item, articleId?.toString(), position.toString())
        }
    }

    /**
     * Calls super.bindHot first so that HomeAdapter's binding is in place, then sets a new
     * listener, which replaces any click listener that super set on tv_all.
     */
    override fun bindHot(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        super.bindHot(holder, position, itemData)
        val tvMore = holder.getTextView(R.id.tv_all)
        // Finishing requires the adapter's context to be a CommonActivity, because it is cast to
        // one. Otherwise the category activity is started with icon_setting.first and a null third
        // argument.
        tvMore.setOnClickListener {
            // 分类页已打开时直接返回，否则打开分类页
            if (ActivityFilter.getInstance().hasActivity(ArticleCategoryActivity::class.java)) {
                (context as CommonActivity).finish()
            } else {
                ArticleCategoryActivity.start(context, itemData.icon_setting.first, null)
            }
        }
    }
}
