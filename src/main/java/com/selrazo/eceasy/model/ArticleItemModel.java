/*
 * A single row for a home-style list that can hold an ad, an icon, icon settings, a banner list,
 * an article summary or an article detail. viewType records which kind the row is, and the other
 * fields are left null unless they are set.
 */
package com.selrazo.eceasy.model;

import com.selrazo.eceasy.config.HomeFragItemType;

import java.util.List;

public class ArticleItemModel {
    private HomeBannerItemModel ad;
    private HomeBannerItemModel icon;
    private IconConfig icon_setting;
    private List<HomeBannerItemModel> banners;
    private ArticleListItemModel article;
    private ArticleDetailModel articleDetail;
    /**
     * Starts at TYPE_NULL rather than null, so getViewType never returns null unless null is set
     * explicitly.
     */
    private HomeFragItemType viewType = HomeFragItemType.TYPE_NULL;

    public HomeBannerItemModel getAd() {
        return ad;
    }

    public ArticleListItemModel getArticle() {
        return article;
    }

    public ArticleDetailModel getArticleDetail() {
        return articleDetail;
    }

    public List<HomeBannerItemModel> getBanners() {
        return banners;
    }

    public HomeBannerItemModel getIcon() {
        return icon;
    }

    public IconConfig getIcon_setting() {
        return icon_setting;
    }

    public HomeFragItemType getViewType() {
        return viewType;
    }

    public void setAd(HomeBannerItemModel ad) {
        this.ad = ad;
    }

    public void setArticle(ArticleListItemModel article) {
        this.article = article;
    }

    public void setArticleDetail(ArticleDetailModel articleDetail) {
        this.articleDetail = articleDetail;
    }

    public void setBanners(List<HomeBannerItemModel> banners) {
        this.banners = banners;
    }

    public void setIcon(HomeBannerItemModel icon) {
        this.icon = icon;
    }

    public void setIcon_setting(IconConfig icon_setting) {
        this.icon_setting = icon_setting;
    }

    public void setViewType(HomeFragItemType viewType) {
        this.viewType = viewType;
    }
}
