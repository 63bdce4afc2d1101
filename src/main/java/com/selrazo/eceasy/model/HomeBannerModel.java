/*
 * Groups the home screen's ads, banners and icons, each a list of HomeBannerItemModel, together
 * with an IconConfig held in icon_setting.
 */
package com.selrazo.eceasy.model;

import java.io.Serializable;
import java.util.List;

public class HomeBannerModel implements Serializable {
    /**
     * The lists have no initializer, so each stays null until its key is bound or its setter runs.
     * The setters store the given list itself.
     */
    private List<HomeBannerItemModel> ads;
    private List<HomeBannerItemModel> banners;
    private IconConfig icon_setting;
    private List<HomeBannerItemModel> icons;

    public List<HomeBannerItemModel> getAds() {
        return ads;
    }

    public List<HomeBannerItemModel> getBanners() {
        return banners;
    }

    public IconConfig getIcon_setting() {
        return icon_setting;
    }

    public List<HomeBannerItemModel> getIcons() {
        return icons;
    }

    public void setAds(List<HomeBannerItemModel> ads) {
        this.ads = ads;
    }

    public void setBanners(List<HomeBannerItemModel> banners) {
        this.banners = banners;
    }

    public void setIcon_setting(IconConfig icon_setting) {
        this.icon_setting = icon_setting;
    }

    public void setIcons(List<HomeBannerItemModel> icons) {
        this.icons = icons;
    }
}
