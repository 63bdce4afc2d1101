package com.selrazo.eceasy.config

enum class HomeFragItemType(var type:Int=0) {
    /** item types */
    TYPE_HOT        (0),    // 首页热门专家
    TYPE_ICONS      (1),
    TYPE_BANNER     (2),
    TYPE_ADS        (3),//首页广告图标
    TYPE_ARTICLE_TITLE (4), //文章标题头
    TYPE_CONTENT     (5), // 文章内容
    TYPE_DETAIL      (6), // 文章详情
    /**
     * Values jump from 6 to 10 and 100, so type is not the ordinal.
     */
    TYPE_EMPTY_PAGE(10), // 空页面
    TYPE_NULL(100), // 空item
}
