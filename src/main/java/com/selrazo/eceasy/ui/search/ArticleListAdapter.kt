/*
 * Binds article results into rows with an optional cover image, a title, a doctor tag, a relative
 * publish time and a video duration. Each bind also sets the row's click to open the article
 * detail screen and record a click event. It also records a one-time reach event for each item.
 * The constructor's isSearchMode decides how the detail screen opens: at the search level with the
 * keyword, or at the doctor level without it. clinicId and each item's offset are passed along in
 * both cases.
 */
package com.selrazo.eceasy.ui.search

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

class ArticleListAdapter(context: Context, val analyticsScreen: AnalyticsScreen, val keyword: String?, val clinicId: Int?, val isSearchMode: Boolean) : BaseRecyclerAdapter<ArticleListItemModel>(context) {
    /**
     * Computed once per adapter as half the screen width; for example, a screen 1080 px wide gives
     * images 540 px tall.
     */
    private val itemImageHeight: Int = ScreenUtils.getScreenWidth() / 2

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.list_item_article
    }

    override fun onBindItem(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int, itemData: ArticleListItemModel) {
        val ivItem = holder.getImageView(R.id.iv_select_item_image)//图片信息
        val tvSelfTitle = holder.getTextView(R.id.tv_select_item_title)//文章标题
        val tvSelfDoctor = holder.getTextView(R.id.tv_select_item_doctor)
        val tvSelfTime = holder.getTextView(R.id.tv_select_item_time)//发布时间
        val tvSelfVideo = holder.getTextView(R.id.tv_select_video_time)//视频时长

        // Height is reset on every bind, whether the image is shown or hidden, because holders are
        // recycled between rows.
        ivItem.layoutParams.height = itemImageHeight
        if (TextUtils.isEmpty(itemData.article_image)) {
            ivItem.visibility = View.GONE
        } else {
            ivItem.visibility = View.VISIBLE
            ImageLoader.loadImageWithPlaceholder(itemData.article_image,
                ivItem, R.drawable.icon_home_header_action_top)
        }
        tvSelfTitle.text = itemData.article_title
        // Only the lowest bit of type matters: type 3 (3 and 1 = 1) shows the doctor tag, and type
        // 2 hides it.
        tvSelfDoctor.visibility = if (itemData.type and 0x01 == 0x01) View.VISIBLE else View.GONE
        tvSelfTime.text = TimeUtils.formatRelativeTime(itemData.publish_time)

        // Both branches set visibility explicitly, so a recycled row never keeps a badge from an
        // earlier item.
        if (itemData.video_time == 0) {
            tvSelfVideo.visibility = View.GONE
        } else {
            // Follows the image's visibility, so an article that has a duration but no image shows
            // no duration badge.
            tvSelfVideo.visibility = ivItem.visibility
            tvSelfVideo.text = TimeUtils.formatDuration(context, itemData.video_time)
        }
        // In search mode the keyword goes to the detail screen; otherwise it is dropped and the
        // doctor level is used.
        holder.findView<View>(R.id.ll_self_rec_content).setOnClickListener {
            ArticleDetailActivity.start(context,itemData.article_id, clinicId,
                if(isSearchMode) ArticleLevel.SEARCH else ArticleLevel.DOCTOR,if (isSearchMode) keyword else null,itemData.offset)
            AnalyticsTracker.trackClick(analyticsScreen, itemType = AnalyticsItemType.article_item,
                itemId = itemData.article_id.toString(), itemPosition = position.toString())
        }
        // isExpose lives on the model, so reach is reported once per item object, however often
        // the row is rebound while scrolling.
        if (!itemData.isExpose) {
            itemData.isExpose = true
            AnalyticsTracker.trackItemReach(analyticsScreen, AnalyticsItemType.article_item,
                itemData.article_id.toString(), position.toString())
        }
    }
}
