/*
 * Reports home-feed interactions to AnalyticsTracker.instance by overriding the tracking hooks
 * that HomeAdapter calls, tagging every event with the home screen. Ad, banner and icon hooks each
 * send two events: a select-item or view-item-list event keyed by an ExposeType, then a click or
 * reach event keyed by AnalyticsItemType. Article hooks send only the click or reach event. Icon
 * binding also sets the icon title on the item view after the base binding runs.
 */
package com.selrazo.eceasy.ui.main.article

import android.content.Context
import android.widget.TextView

import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.ExposeType
import com.selrazo.eceasy.model.ArticleItemModel
import com.selrazo.eceasy.ui.main.home.HomeAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder

class HomeFeedAdapter(context: Context) : HomeAdapter(context) {
    /**
     * The ad's unitId fills the third argument of trackSelectItem, where the banner and icon hooks
     * pass their name instead.
     */
    override fun trackAdClick(id: String?, unitId: String?, itemIndex: Int?) {
        AnalyticsTracker.instance.trackSelectItem(
            ExposeType.HOME_AD,
            id,
            unitId
        )
        // itemIndex is a nullable Int, and its toString() yields the text "null" when it is null,
        // so a position of 4 is sent as "4" and a missing position as "null".
        AnalyticsTracker.instance.trackClick(
            screen = AnalyticsScreen.home,
            itemType = AnalyticsItemType.ad,
            itemId = id,
            itemPosition = itemIndex.toString()
        )
    }

    override fun trackAdExpose(id: String?, unitId: String?, itemIndex: Int?) {
        AnalyticsTracker.instance.trackViewItemList(
            ExposeType.HOME_AD,
            id,
            unitId
        )
        AnalyticsTracker.instance.trackItemReach(
            screen = AnalyticsScreen.home,
            itemType = AnalyticsItemType.ad,
            itemId = id,
            itemPosition = itemIndex.toString()
        )
    }

    /**
     * id?.toString() keeps a missing id as a real null, unlike the position string. For example,
     * id 12 at index 0 is sent as "12" and "0".
     */
    override fun trackArticleClick(id: Int?, itemIndex: Int?) {
        AnalyticsTracker.instance.trackClick(
            screen = AnalyticsScreen.home,
            itemType = AnalyticsItemType.article_item,
            itemId = id?.toString(),
            itemPosition = itemIndex.toString()
        )
    }

    /**
     * Only a reach event is sent here, so an article view has no view-item-list counterpart.
     */
    override fun trackArticleExpose(id: Int?, itemIndex: Int?) {
        AnalyticsTracker.instance.trackItemReach(
            screen = AnalyticsScreen.home,
            itemType = AnalyticsItemType.article_item,
            itemId = id?.toString(),
            itemPosition = itemIndex.toString()
        )
    }

    override fun trackBannerClick(id: String?, name: String?, index: Int?) {
        AnalyticsTracker.instance.trackSelectItem(
            ExposeType.HOME_BANNER,
            id,
            name
        )
        AnalyticsTracker.instance.trackClick(
            screen = AnalyticsScreen.home,
            itemType = AnalyticsItemType.banner,
            itemId = id,
            itemPosition = index.toString()
        )
    }

    /**
     * The banner name fills the third argument of trackViewItemList, matching trackBannerClick.
     */
    override fun trackBannerExpose(id: String?, name: String?, index: Int?) {
        AnalyticsTracker.instance.trackViewItemList(
            ExposeType.HOME_BANNER,
            id,
            name
        )
        AnalyticsTracker.instance.trackItemReach(
            screen = AnalyticsScreen.home,
            itemType = AnalyticsItemType.banner,
            itemId = id,
            itemPosition = index.toString()
        )
    }

    override fun trackIconClick(id: String?, name: String?, index: Int?) {
        AnalyticsTracker.instance.trackSelectItem(
            ExposeType.HOME_ICON,
            id,
            name
        )
        AnalyticsTracker.instance.trackClick(
            screen = AnalyticsScreen.home,
            itemType = AnalyticsItemType.icon,
            itemId = id,
            itemPosition = index.toString()
        )
    }

    override fun trackIconExpose(id: String?, name: String?, index: Int?) {
        AnalyticsTracker.instance.trackViewItemList(
            ExposeType.HOME_ICON,
            id,
            name
        )
        AnalyticsTracker.instance.trackItemReach(
            screen = AnalyticsScreen.home,
            itemType = AnalyticsItemType.icon,
            itemId = id,
            itemPosition = index.toString()
        )
    }

    override fun bindIcons(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        super.bindIcons(holder, position, itemData)
        // This runs after super.bindIcons, so any text the base binding put in tv_item_title is
        // replaced. A null icon or title leaves the title text null.
        val view: TextView = holder.getTextView(R.id.tv_item_title)
        view.text = itemData.icon?.title
    }
}
