/*
 * Ad exposure placements: each display name gives the page (home, doctor list, shop list, or a
 * first to third article channel) and the slot (banner, icon area or ad).
 */
package com.selrazo.eceasy.config

enum class ExposeType(var typeName: String) {

    HOME_BANNER("首頁banner"),
    HOME_ICON("首頁金剛區"),
    HOME_AD("首頁廣告位"),

    DOCTOR_LIST_BANNER("醫生列表banner"),
    DOCTOR_LIST_ICON("醫生列表金剛區"),

    SHOP_LIST_BANNER("店鋪列表banner"),
    SHOP_LIST_ICON("店鋪列表金剛區"),

    ARTICLE_FIRST_BANNER("一級頻道banner"),
    ARTICLE_FIRST_AD("一級頻道廣告位"),
    ARTICLE_FIRST_ICON("一級頻道金剛區"),

    ARTICLE_SECOND_BANNER("二級頻道banner"),
    ARTICLE_SECOND_AD("二級頻道廣告位"),
    ARTICLE_SECOND_ICON("二級頻道金剛區"),

    ARTICLE_THIRD_BANNER("三級頻道banner"),
    ARTICLE_THIRD_AD("三級頻道廣告位"),
    ARTICLE_THIRD_ICON("三級頻道金剛區")
}
