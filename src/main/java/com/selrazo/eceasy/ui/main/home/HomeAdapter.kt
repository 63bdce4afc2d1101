/*
 * Binds a home feed of ArticleItemModel rows into a RecyclerView, where each row's viewType picks
 * both its layout and the bind method that fills it. onBindItem dispatches each row to its binder,
 * which fills the views, sets click handlers that navigate and then log analytics, and logs an
 * exposure once per model by flipping the model's isExpose flag. A single BannerViewPager is
 * created lazily, kept for the adapter's lifetime and moved into whichever holder binds the banner
 * row; its auto-scroll starts and stops as that row attaches to and detaches from the window. Rows
 * that open categories or articles read the id, name and level passed to setCategory, which stay
 * null until it is called.
 */
package com.selrazo.eceasy.ui.main.home

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.banner.HomeBannerHolder
import com.selrazo.eceasy.config.ArticleLevel
import com.selrazo.eceasy.config.ExposeType
import com.selrazo.eceasy.config.HomeFragItemType
import com.selrazo.eceasy.config.Navigator
import com.selrazo.eceasy.model.ArticleItemModel
import com.selrazo.eceasy.model.HomeBannerItemModel
import com.selrazo.eceasy.ui.articlecategory.ArticleCategoryActivity
import com.selrazo.eceasy.ui.articlecategory.ArticleDescriptionActivity
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.util.TextViewUtils
import com.selrazo.eceasy.util.TimeUtils
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder
import com.library.base.utils.ScreenUtils
import com.library.base.utils.imagedisplay.ImageLoader
import com.library.base.utils.spans.TextViewFormatter
import com.zhpan.bannerview.BannerViewPager

open class HomeAdapter(context: Context) :
        BaseRecyclerAdapter<ArticleItemModel>(context) {


    /**
     * Category context set only through setCategory and read by article clicks and the hot row's
     * "more" link; it stays null until setCategory runs.
     */
    private var categoryId: Int? = null
    private var categoryName: String? = null
    private var level: ArticleLevel? = null
    /**
     * Null until the first banner bind calls initBanner, then reused for every later banner bind.
     */
    private var bannerPager: BannerViewPager<HomeBannerItemModel, HomeBannerHolder>? = null
    /**
     * Computed once at construction as 30% of the screen width minus 32dp, using integer math,
     * e.g. 1080px wide at density 3: (1080 - 96) * 3 / 10 = 295px. Ad and banner rows both use
     * this height so they match.
     */
    private val bannerHeight =
            (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(32f)) * 3 / 10

    /**
     * Article covers are half the screen width tall, e.g. 540px on a 1080px-wide screen, whatever
     * the image's own ratio.
     */
    private val articleImageHeight = ScreenUtils.getScreenWidth() / 2


    /**
     * Gives the banner pager a new HomeBannerHolder on every createViewHolder call; one shared
     * instance is handed to the pager.
     */
    private class BannerViewFactory<VH : com.zhpan.bannerview.holder.ViewHolder<Any>> : com.zhpan.bannerview.holder.HolderCreator<HomeBannerHolder> {

        companion object {
            @JvmStatic
            val instance = BannerViewFactory<com.zhpan.bannerview.holder.ViewHolder<Any>>()
        }

        override fun createViewHolder(): HomeBannerHolder {
            return HomeBannerHolder()
        }
    }

    /**
     * Holds the icon model and the adapter so a tap first navigates through openBannerTarget and
     * then logs the click with the icon's id, title and position.
     */
    private class IconClickListener(
            private val item: HomeBannerItemModel,
            private val adapter: HomeAdapter,
            view: ImageView,
            view1: TextView,
            holder: BaseViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            adapter.openBannerTarget(item)
            adapter.trackIconClick(item.id, item.title, item.position)
        }
    }

    /**
     * Configures the shared pager: it auto-plays and loops, switching pages every 3000 ms with a
     * 500 ms scroll. The dimen_16 offset sets the indicator's radius, its height and its bottom
     * margin.
     */
    private fun initBanner() {
        if (bannerPager == null) {
            bannerPager = BannerViewPager(context)
        }
        val horizontalMargin = context.resources.getDimensionPixelOffset(R.dimen.dimen_16)
        bannerPager?.apply {
            setAutoPlay(true)
            setCanLoop(true)
            setRoundCorner(resources.getDimensionPixelOffset(R.dimen.homeBannerMinWidth))
            setIndicatorRadius(horizontalMargin)
            setIndicatorColor(Color.parseColor("#e6ffffff"), Color.parseColor("#ffffff"))

            setIndicatorStyle(2)
            setIndicatorMargin(0, 0, 0, horizontalMargin)
            setIndicatorHeight(horizontalMargin)
            setIndicatorGravity(0)
            setInterval(3000)
            setScrollDuration(500)
            setHolderCreator(BannerViewFactory.instance)
        }
    }

    /**
     * Sizes the ad image to bannerHeight and binds a tap that does nothing when the row has no ad.
     */
    private fun bindAd(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        val imageView = holder.getImageView(R.id.iv_ad)
        imageView.layoutParams.height = bannerHeight

        ImageLoader.loadImage(itemData.ad?.image_url, imageView)
        val container = holder.findView<CardView>(R.id.container)
        container.setOnClickListener {
            itemData.ad?.let { ad ->
                openBannerTarget(itemData.ad)
                trackAdClick(ad.id, ad.title, ad.position)
            }

        }

        // The flag sits on the model, not the holder, so rebinding the same ad after scrolling
        // logs nothing more; only a new model instance is logged again.
        itemData.ad?.let { ad ->
            if (!ad.isExpose) {
                ad.isExpose = true
                trackAdExpose(ad.id, ad.title, ad.position)
            }
        }


    }


    /**
     * Fills an article card and wires its click; the cover height is fixed to articleImageHeight
     * before any image loads.
     */
    private fun bindArticle(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        val imageView = holder.getImageView(R.id.iv_cover)
        val title = holder.getTextView(R.id.title)
        val video = holder.getTextView(R.id.tv_video_flag)
        val time = holder.getTextView(R.id.pubTime)
        val videoTime = holder.getTextView(R.id.tv_video_time)
        imageView.layoutParams.height = articleImageHeight
        // A null or empty image URL hides the cover, and the duration label below takes on the
        // same visibility.
        if (TextUtils.isEmpty(itemData.article?.article_image)) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            ImageLoader.loadImageWithPlaceholder(itemData.article?.article_image, imageView, R.drawable.img_empty)
        }

        title.text = itemData.article.article_title
        // lowest bit of the article type marks a video
        video.visibility = if ((itemData.article.type and 1) == 1) View.VISIBLE else View.GONE
        time.text = TimeUtils.formatRelativeTime(itemData.article?.publish_time)
        // A duration of 0 hides the label. A null duration is not equal to 0, so it reaches the
        // else branch and passes null to formatDuration. A nonzero duration copies the cover's
        // visibility, so it never shows without an image.
        if (itemData.article?.video_time == 0) {
            videoTime.visibility = View.GONE
        } else {
            videoTime.visibility = imageView.visibility
            videoTime.text = TimeUtils.formatDuration(context, itemData.article?.video_time)
        }
        // The detail screen receives the categoryId, level and categoryName stored by setCategory,
        // plus the article's id and offset.
        val container = holder.findView<View>(R.id.container)
        container.setOnClickListener {
            itemData.article?.let { article ->
                ArticleDetailActivity.start(context, article.article_id, categoryId, level, null, article.offset, false, false, categoryName, null, null, null)
                trackArticleClick(article.article_id, article.position)
            }

        }

        itemData.article?.let { article ->
            if (!article.isExpose) {
                article.isExpose = true
                trackArticleExpose(article.article_id, article.position)
            }
        }


    }

    /**
     * Loads the detail image, puts the description into two-line ellipsized text, and shows the
     * detail link only when a long description exists.
     */
    private fun bindDetail(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        val imageView = holder.getImageView(R.id.image)
        val desc = holder.getTextView(R.id.tv_desc)
        val detail = holder.getTextView(R.id.tv_detail)

        ImageLoader.loadImage(itemData.articleDetail?.image, imageView)
        var htmlStr = itemData.articleDetail?.desc ?: ""
        // Newlines become spaces so the text runs as one paragraph before TextViewUtils ellipsizes
        // it; a null description becomes an empty string.
        htmlStr = htmlStr.replace("\n", " ")
        TextViewUtils.setEllipsizedText(desc, htmlStr, 2, ScreenUtils.dpToPx(100f))
        // When hidden, the old listener stays but a GONE view takes no taps; when shown, a new
        // listener replaces it.
        if (TextUtils.isEmpty(itemData.articleDetail?.description)) {
            detail.visibility = View.GONE
        } else {
            detail.visibility = View.VISIBLE
            detail.setOnClickListener {
                itemData.articleDetail?.let { detail ->
                    ArticleDescriptionActivity.start(context, detail.id, detail.name)
                }
            }
        }
    }


    /**
     * Only reformats the text the layout already holds; the row's model is not read.
     */
    private fun bindArticleTitle(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        val tvTitle = holder.getTextView(R.id.tv_title)
        TextViewFormatter.applyFormattedText(tvTitle)
    }


    /**
     * Each click logger sends trackSelectItem and trackClick, and each exposure logger sends
     * trackViewItemList and trackItemReach, always under primary_channel. The methods are open so
     * a subclass can override them. A null position becomes the string "null" through Kotlin's
     * nullable toString.
     */
    open fun trackIconClick(id: String?, title: String?, position: Int?) {
        val analyticsTracker = AnalyticsTracker
        analyticsTracker.trackSelectItem(ExposeType.ARTICLE_FIRST_ICON, id, title)
        analyticsTracker.trackClick(AnalyticsScreen.primary_channel, null, AnalyticsItemType.icon, id, position.toString(), null, null, null)
    }

    open fun trackIconExpose(id: String?, title: String?, position: Int?) {
        val analyticsTracker = AnalyticsTracker
        analyticsTracker.trackViewItemList(ExposeType.ARTICLE_FIRST_ICON, id, title)
        analyticsTracker.trackItemReach(AnalyticsScreen.primary_channel, AnalyticsItemType.icon, id, position.toString())
    }

    open fun trackAdClick(id: String?, title: String?, position: Int?) {
        val analyticsTracker = AnalyticsTracker
        analyticsTracker.trackSelectItem(ExposeType.ARTICLE_FIRST_AD, id, title)
        analyticsTracker.trackClick(AnalyticsScreen.primary_channel, null, AnalyticsItemType.ad, id, position.toString(), null, null, null)
    }

    open fun trackAdExpose(id: String?, title: String?, position: Int?) {
        val analyticsTracker = AnalyticsTracker
        analyticsTracker.trackViewItemList(ExposeType.ARTICLE_FIRST_AD, id, title)
        analyticsTracker.trackItemReach(AnalyticsScreen.primary_channel, AnalyticsItemType.ad, id, position.toString())
    }

    open fun trackBannerClick(id: String?, title: String?, position: Int?) {
        val analyticsTracker = AnalyticsTracker
        analyticsTracker.trackSelectItem(ExposeType.ARTICLE_FIRST_BANNER, id, title)
        analyticsTracker.trackClick(AnalyticsScreen.primary_channel, null, AnalyticsItemType.banner, id, position.toString(), null, null, null)
    }

    open fun trackBannerExpose(id: String?, title: String?, position: Int?) {
        val analyticsTracker = AnalyticsTracker
        analyticsTracker.trackViewItemList(ExposeType.ARTICLE_FIRST_BANNER, id, title)
        analyticsTracker.trackItemReach(AnalyticsScreen.primary_channel, AnalyticsItemType.banner, id, position.toString())
    }

    /**
     * Article events send only item reach and click, with no view-list or select events. A null id
     * stays null through ?.toString, while a null position still becomes "null".
     */
    open fun trackArticleExpose(id: Int?, position: Int?) {
        val analyticsTracker = AnalyticsTracker
        analyticsTracker.trackItemReach(AnalyticsScreen.primary_channel, AnalyticsItemType.article_item, id?.toString(), position.toString())
    }

    open fun trackArticleClick(id: Int?, position: Int?) {
        val analyticsTracker = AnalyticsTracker
        analyticsTracker.trackClick(AnalyticsScreen.primary_channel, null, AnalyticsItemType.article_item, id?.toString(), position.toString(), null, null, null)
    }

    /**
     * Only stores the values; rows already bound keep old listeners until they are rebound, though
     * listeners read the fields when tapped.
     */
    fun setCategory(categoryId: Int?, categoryName: String?, level: ArticleLevel?) {
        this.categoryId = categoryId
        this.categoryName = categoryName
        this.level = level
    }

    /**
     * Hands the banner model's jump fields and id to Navigator; a null item is ignored.
     */
    open fun openBannerTarget(item: HomeBannerItemModel?) {
        if (item != null) {
            Navigator.navigate(context, item.jump_type, item.jump_content, item.param_name, item.id)
        }
    }

    /**
     * Unknown types fall back to the content layout, but onBindItem has no branch for them, so
     * such rows are left unbound.
     */
    override fun getItemLayoutId(type: Int): Int {
        return when (type) {
            HomeFragItemType.TYPE_HOT.type -> R.layout.item_home_hot
            HomeFragItemType.TYPE_ICONS.type -> R.layout.item_home_icons
            HomeFragItemType.TYPE_BANNER.type -> R.layout.item_home_banner
            HomeFragItemType.TYPE_ADS.type -> R.layout.item_home_ad
            HomeFragItemType.TYPE_ARTICLE_TITLE.type -> R.layout.item_home_article_title
            HomeFragItemType.TYPE_CONTENT.type -> R.layout.item_home_content
            HomeFragItemType.TYPE_DETAIL.type -> R.layout.item_home_detail
            HomeFragItemType.TYPE_EMPTY_PAGE.type -> R.layout.view_empty_error
            else -> R.layout.item_home_content
        }
    }

    /**
     * Auto-scroll runs only while the banner row is on screen; the matching stop is in
     * onViewDetachedFromWindow.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == HomeFragItemType.TYPE_BANNER.type) {
            startBannerLoop()
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == HomeFragItemType.TYPE_BANNER.type) {
            stopBannerLoop()
        }
    }

    /**
     * The type comes from each model's viewType, so the item list alone fixes both layout and
     * binder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType.type
    }

    /**
     * Dispatches on the same type that picked the layout; the empty-page row needs no binding.
     */
    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            HomeFragItemType.TYPE_HOT.type -> {
                bindHot(holder, position, itemData)
            }
            HomeFragItemType.TYPE_ICONS.type -> {
                bindIcons(holder, position, itemData)
            }
            HomeFragItemType.TYPE_BANNER.type -> {
                bindBanner(holder, position, itemData)

            }
            HomeFragItemType.TYPE_ADS.type -> {
                bindAd(holder, position, itemData)
            }
            HomeFragItemType.TYPE_ARTICLE_TITLE.type -> {
                bindArticleTitle(holder, position, itemData)
            }
            HomeFragItemType.TYPE_CONTENT.type -> {
                bindArticle(holder, position, itemData)
            }
            HomeFragItemType.TYPE_DETAIL.type -> {
                bindDetail(holder, position, itemData)
            }
            HomeFragItemType.TYPE_EMPTY_PAGE.type -> {
            }
        }
    }


    /**
     * One banner pager is shared by the whole adapter. It is created on the first bind and moved
     * into the container of whichever holder binds the banner row, so later binds reuse it. The
     * listeners below are replaced on every bind and read the latest bound banners list.
     */
    open fun bindBanner(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        val container = holder.findView<CardView>(R.id.banner_container)
        container.layoutParams.height = bannerHeight

        if (bannerPager == null) {
            initBanner()
        }
        bannerPager?.let {
            // A View may have only one parent, so it is removed from its old container first;
            // addView on a view that still has a parent throws IllegalStateException.
            // removeAllViews also clears anything else left in the new container.
            if (it.parent !== container) {
                (it.parent as? ViewGroup)?.removeView(it)
                container.removeAllViews()
                container.addView(it)
            }
        }
        // For a list of exactly one banner, the exposure is logged here at position 0 rather than
        // from page changes.
        if (itemData.banners.size == 1) {
            val itemModel = itemData.banners[0]

            if (!itemModel.isExpose) {
                itemModel.isExpose = true
                trackBannerExpose(itemModel.id, itemModel.title, 0)
            }

        }
        bannerPager?.apply {
            // create replaces the pages with this row's banners; the listeners below capture this
            // itemData, so earlier lists are no longer read.
            create(itemData.banners)
            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    // The selected page index is used to look up the banner, and the model's flag
                    // limits each banner to one exposure.
                    val itemModel = itemData.banners[position]
                    if (!itemModel.isExpose) {
                        itemModel.isExpose = true
                        trackBannerExpose(itemModel.id, itemModel.title, position)
                    }
                }

                override fun onPageScrollStateChanged(position: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

            })
            setOnPageClickListener(object : BannerViewPager.OnPageClickListener {
                override fun onPageClick(position: Int) {
                    // Errors from the list lookup or from navigation are printed and swallowed, so
                    // a tap on the banner does not crash the screen.
                    try {
                        val item = itemData.banners[position]
                        openBannerTarget(item)
                        trackBannerClick(item?.id, item?.title, position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
            // Restarts auto-play after each bind, since create and the new listeners may leave the
            // pager stopped.
            startLoop()
        }
    }

    /**
     * The "more" link is hidden when the level is HOT; otherwise a tap opens the category list,
     * and does nothing while categoryId is null.
     */
    open fun bindHot(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {
        val hots = holder.getTextView(R.id.tv_name)
        TextViewFormatter.setFormattedText(hots, itemData.icon_setting?.title)
        val more = holder.getTextView(R.id.tv_more)
        if (level === ArticleLevel.HOT) {
            more.visibility = View.GONE
        } else {
            more.visibility = View.VISIBLE
            more.setOnClickListener { v ->
                categoryId?.let {
                    ArticleCategoryActivity.start(context, it, categoryName)
                }
            }
        }
    }

    /**
     * Binds one icon cell; a row without an icon keeps whatever the recycled views showed before.
     */
    open fun bindIcons(holder: BaseViewHolder, position: Int, itemData: ArticleItemModel) {

        val imageView = holder.getImageView(R.id.image)
        val title = holder.getTextView(R.id.tv_name)

        itemData.icon?.let { icon ->
            ImageLoader.loadImage(icon.image_url, imageView)
            title.text = icon.title
            // A new listener each bind ties a recycled cell to its current icon.
            holder.findView<View>(R.id.container).setOnClickListener(IconClickListener(icon, this, imageView, title, holder))

            // Only the icon at position 1 logs an exposure, and it reports ad_id, while the click
            // listener reports id.
            if (icon.position == 1) {
                if (!icon.isExpose) {
                    icon.isExpose = true
                    trackIconExpose(icon.ad_id, icon.title, icon.position)
                }
            }


        }
    }


    /**
     * Before the first banner bind the pager is null, and this call does nothing.
     */
    fun startBannerLoop() {
        this.bannerPager?.apply {
            startLoop()
        }
    }

    fun stopBannerLoop() {
        this.bannerPager?.apply {
            stopLoop()
        }
    }

    /**
     * These getters return the values last given to setCategory, or null before it is called.
     */
    fun getCategoryId(): Int? {
        return categoryId
    }

    fun getLevel(): ArticleLevel? {
        return level
    }

    fun getCategoryName(): String? {
        return categoryName
    }
}
