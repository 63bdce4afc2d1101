/*
 * Binds each collected article into a list row. The thumbnail is hidden when there is no image,
 * and the favourites line uses a singular or plural string. The divider is hidden on the last row,
 * and the duration is hidden when it is zero. A tap on the row opens the article detail screen
 * with the adapter's directory id. A tap on the drag icon goes to the registered
 * OnArticleClickListener. Each bound item reports one reach event, guarded by its isExpose flag.
 */
package com.selrazo.eceasy.ui.collection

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
import com.library.base.utils.imagedisplay.ImageLoader

class CollectionArticleAdapter(context: Context, id: Int?) : BaseRecyclerAdapter<ArticleListItemModel>(context) {
    private var listener: OnArticleClickListener? = null
    fun setListener(l: OnArticleClickListener?) { listener = l }
    /**
     * Set once in init, where a null constructor id becomes 0, so it is never null although its
     * type allows it.
     */
    val dirId: Int?
    override fun getItemLayoutId(position: Int): Int = R.layout.collection_article_item

    init {
        dirId = id ?: 0
    }
    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ArticleListItemModel) {
        val article_icon = holder.getImageView(R.id.article_icon)
        val article_title = holder.getTextView(R.id.article_title)
        val favor_num = holder.getTextView(R.id.favor_num)
        val icon_drag = holder.getImageView(R.id.icon_drag)
        val tag_line = holder.findView<View>(R.id.tag_line)
        val video_time = holder.getTextView(R.id.video_time)
        if (TextUtils.isEmpty(itemData.article_image)) {
            article_icon.visibility = View.GONE
        } else {
            article_icon.visibility = View.VISIBLE
            ImageLoader.loadRoundedImage(itemData.article_image, article_icon, 4, R.mipmap.bg_icon_default_collection)
        }
        article_title.text = (itemData.article_title)
        // With more than one favourite, favors_num2 gets the name and the count, for example the
        // name and 3. With 0 or 1, favors_num gets only the name. A null favors_name is passed as
        // an empty string.
        if (itemData.favors_num > 1) {
            favor_num.text =
                context.getString(R.string.favors_num2, if (itemData.favors_name != null) itemData.favors_name else "", itemData.favors_num)
        } else {
            favor_num.text = context.getString(R.string.favors_num, if (itemData.favors_name != null) itemData.favors_name else "")
        }

        // The divider is hidden only at the last position, so with 5 items only row 4 has none.
        tag_line.visibility = if (position == items.size - 1) View.GONE else View.VISIBLE
        // A duration of 0 means there is no video length to show.
        if (itemData.video_time == 0) {
            video_time.visibility = View.GONE
        } else {
            video_time.visibility = View.VISIBLE
            video_time.text = TimeUtils.formatDuration(context, itemData.video_time)
        }

        // Nothing happens when no listener has been set.
        icon_drag.setOnClickListener {
            listener?.onclick(itemData)
        }
        holder.findView<View>(R.id.rl_collection_all).setOnClickListener {
            ArticleDetailActivity.start(
                context,
                itemData.article_id,
                dirId,
                ArticleLevel.COLLECTION,
                null,
                itemData.offset
            )
            AnalyticsTracker.trackClick(
                AnalyticsScreen.search_article_result,
                null,
                AnalyticsItemType.article_item,
                itemData.article_id.toString(),
                position.toString()
            )

        }
        // The flag lives on the item model, so rebinding the same item after scrolling does not
        // report its reach a second time.
        if (!itemData.isExpose) {
            itemData.isExpose = true
            AnalyticsTracker.trackItemReach(
                AnalyticsScreen.search_article_result,
                AnalyticsItemType.article_item,
                itemData.article_id.toString(),
                position.toString()
            )
        }
    }

    /**
     * Callback for taps on the drag icon; the adapter passes the bound item.
     */
    interface OnArticleClickListener {
        fun onclick(article: ArticleListItemModel)
    }
}
