/*
 * Binds article rows for a shop's detail page or for search results, filling image, title, mark,
 * relative publish date and video duration from each ArticleListItemModel. Tapping a row opens the
 * article detail screen and records a click, while the first bind of each model records a reach
 * event. isSearchMode decides which ArticleLevel the detail screen receives, keyword is passed as
 * name only in search mode, and shopId is always sent as bizId.
 */
package com.selrazo.eceasy.ui.shop.detail

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.util.TimeUtils
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.ScreenUtils
import com.library.base.utils.imagedisplay.ImageLoader

class ArticleListAdapter(context: Context, val analyticsScreen: AnalyticsScreen, val keyword: String?, val shopId: String?, val isSearchMode: Boolean) : BaseRecyclerAdapter<ArticleListItemModel>(context) {

    /**
     * Corner radius passed to ImageLoader.loadRoundedImage for the row image.
     */
    private val imgCornerRadius = 4

    init {
        val imageWidth = ScreenUtils.getScreenWidth() / 2
    }

    override fun onBindItem(helper: BaseRecyclerAdapter.BaseViewHolder, position: Int, binderData: ArticleListItemModel) {
        val imgDetail = helper.getImageView(R.id.img_detail)
        val tvTitle = helper.getTextView(R.id.tv_title)
        val tvMark = helper.getTextView(R.id.tv_mark)
        val tvDate = helper.getTextView(R.id.tv_date)
        val tvTime = helper.getTextView(R.id.tv_time)
        // Rows without an image collapse the image view, and since views are recycled both
        // branches must set visibility explicitly.
        if (TextUtils.isEmpty(binderData.article_image)) {
            imgDetail.visibility = View.GONE
        } else {
            imgDetail.visibility = View.VISIBLE
            ImageLoader.loadRoundedImage(binderData.article_image, imgDetail, imgCornerRadius, R.drawable.article_list_item_default_image)
        }

        tvTitle.text = binderData.article_title

        // Only the lowest bit of type controls the mark: type 3 gives 3 and 1 = 1 and shows it,
        // while type 2 gives 0 and hides it.
        if ((binderData.type and 1) == 1) {
            tvMark.visibility = View.VISIBLE
        } else {
            tvMark.visibility = View.GONE
        }

        tvDate.text = TimeUtils.formatRelativeTime(binderData.publish_time)

        // A zero video_time means no duration label, and any other value is formatted by
        // TimeUtils.formatDuration.
        if (binderData.video_time == 0) {
            tvTime.visibility = View.GONE
        } else {
            tvTime.visibility = View.VISIBLE
            tvTime.text = TimeUtils.formatDuration(context, binderData.video_time)
        }

        helper.findView<View>(R.id.item_article).setOnClickListener {
            ArticleDetailActivity.start(context, binderData.article_id, level = if (isSearchMode) ArticleLevel.SEARCH else ArticleLevel.SHOP, name = if (isSearchMode) keyword else null, offset = binderData.offset, bizId = shopId)
            AnalyticsTracker.trackClick(analyticsScreen, itemType = AnalyticsItemType.article_item, itemId = binderData.article_id.toString(), itemPosition = position.toString())
        }

        // isExpose is stored on the model, so scrolling a row back into view sends no second reach
        // event for the same item.
        if (!binderData.isExpose) {
            binderData.isExpose = true
            AnalyticsTracker.trackItemReach(analyticsScreen, AnalyticsItemType.article_item, binderData.article_id.toString(), position.toString())
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_article_in_shop_detail
    }

}
