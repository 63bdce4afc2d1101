/*
 * Item kinds for analytics events, each holding cnName, a Chinese label; the share and _item
 * entries separate detail-page shares and list items.
 */
package com.selrazo.eceasy.analytics

enum class AnalyticsItemType(var cnName: String) {
    doctor("醫師"),
    article("文章"),
    shop("店鋪"),
    search("搜索"),
    doctor_share("医生详情的分享"),
    article_share("文章详情的分享"),
    doctor_category("全部分類"),
    banner("banner"),
    ad("廣告位"),
    icon("金剛區"),
    article_item("列表文章item"),
    doctor_item("列表醫師item"),
    shop_item("列表店鋪item")
}
