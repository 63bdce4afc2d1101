/*
 * Shows a doctor's related articles as list rows with image, title, tag, relative publish time and
 * video duration. Tapping a row opens the article detail screen and logs a click. Whether the row
 * is in search mode decides if the tap carries the keyword and the SEARCH level or the DOCTOR
 * level. A reach event is logged the first time each item model is bound.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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

/**
 * keyword is passed on only when isSearchMode is true; doctorId is passed to the detail screen
 * unchanged and may be null.
 */
class DoctorArticleAdapter(
    context: Context,
    val analyticsScreen: AnalyticsScreen,
    val keyword: String?,
    val doctorId: Int?,
    val isSearchMode: Boolean
) : BaseRecyclerAdapter<ArticleListItemModel>(context) {

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.layout_doctor_detail_article
    }

    init {
        val articleImageWidth: Int = ScreenUtils.getScreenWidth() / 2
    }

    /**
     * Rows are recycled, so every optional view is set to VISIBLE or GONE on each bind rather than
     * only in one branch.
     */
    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ArticleListItemModel) {
        val img_avatar: ImageView = holder.getImageView(R.id.img_avatar)
        val tv_title: TextView = holder.getTextView(R.id.tv_title)
        val tv_tag: TextView = holder.getTextView(R.id.tv_tag)
        val tv_time: TextView = holder.getTextView(R.id.tv_time)
        val tv_duration: TextView = holder.getTextView(R.id.tv_duration)
        if (TextUtils.isEmpty(itemData.article_image)) {
            img_avatar.visibility = View.GONE
        } else {
            img_avatar.visibility = View.VISIBLE
            ImageLoader.loadRoundedImage(itemData.article_image, img_avatar, 4, R.drawable.image_default)
        }
        tv_title.text = itemData.article_title
        // Only the lowest bit of type controls the tag: type 3 gives 3 and 1 = 1 and shows it,
        // type 2 gives 0 and hides it.
        tv_tag.visibility = if ((itemData.type and 1) == 1) View.VISIBLE else View.GONE
        tv_time.text = TimeUtils.formatRelativeTime(itemData.publish_time)
        // A video_time of 0 means the article has no video, so the duration label is hidden
        // instead of showing a zero length.
        if (itemData.video_time == 0) {
            tv_duration.visibility = View.GONE
        } else {
            tv_duration.visibility = View.VISIBLE
            tv_duration.text = TimeUtils.formatDuration(context, itemData.video_time)
        }
        val content = holder.findView<View>(R.id.content)
        // The listener is replaced on every bind so it uses the current itemData and position, not
        // those of a row this holder showed before.
        content.setOnClickListener {
            var searchKeyword: String? = null
            if (isSearchMode) {
                searchKeyword = keyword
            }
            ArticleDetailActivity.start(
                context, itemData.article_id, doctorId,
                if (isSearchMode) ArticleLevel.SEARCH else ArticleLevel.DOCTOR,
                searchKeyword,
                itemData.offset
            )
            AnalyticsTracker.trackClick(analyticsScreen, null, AnalyticsItemType.article_item, itemData.article_id.toString(), position.toString(), null, null, null)
        }
        // The flag lives on the model, not the holder, so rebinding the same item after scrolling
        // sends no second reach event; it is set before tracking.
        if (!itemData.isExpose) {
            itemData.isExpose = true
            AnalyticsTracker.trackItemReach(analyticsScreen, AnalyticsItemType.article_item, itemData.article_id.toString(), position.toString())
        }
    }
}
