/*
 * Screen identifiers for analytics, each pairing a snake_case name with cnName, a Chinese label.
 * Suffixes mark sub-tabs or result lists of a parent screen. cnName is a var on process-wide enum
 * constants, so reassigning it changes the label for every caller.
 */
package com.selrazo.eceasy.analytics

enum class AnalyticsScreen(var cnName: String) {

    // 启动页面
    splash("啟動頁"),

    // 主页
    main("主頁"),


    // 登入
    login("登入"),

    // 首页
    home("首頁"),

    // 医生列表
    doctor_list("醫生"),

    // 店铺列表
    shop_list("店鋪"),

    // 资讯
    information("資訊"),

    // 账户
    profile("帳戶"),

    // 按摩及服务
    massage_and_service("按摩及服務"),

    // 搜索
    search("搜索"),
    /**
     * Search screens by target; the _result entries are result lists, apart from the input
     * screens.
     */
    search_doctor("搜索醫師"),
    search_shop("搜索店鋪"),
    search_doctor_result("搜索醫生結果"),
    search_article_result("搜索文章結果"),
    search_shop_result("搜索店鋪結果"),

    // 文章详情
    article_detail("文章詳情"),

    // 医生详情
    doctor_detail("醫師詳情"),
    /**
     * Doctor detail tabs share the doctor_detail name prefix and the parent's label before a
     * hyphen.
     */
    doctor_detail_clinic("醫師詳情-診所資料"),
    doctor_detail_qualification("醫師詳情-專業資格"),
    doctor_detail_experience("醫師詳情-行業經驗"),
    doctor_detail_relation_article("醫師詳情-相關文章"),

    shop_detail("店鋪詳情"),
    shop_detail_server("店鋪詳情-預訂服務"),
    shop_detail_dec("店鋪詳情-店鋪介紹"),
    shop_detail_relation_article("店鋪詳情-相關文章"),

    select_position("選擇定位"),
    input_position("輸入定位"),
    look_map("查看診所地圖"),
    massage_map("地圖模式查看店鋪"),

    web("網頁鏈接"),

    pay("支付"),

    specialty("專科"),

    all_specialty("專科-全部分類"),

    specialty_shop_type("店鋪-特殊分類"),
    all_shop_type("店鋪-所有分類"),

    /**
     * Information channel levels one to three, plus the first level's full category list.
     */
    primary_channel("資訊一級頻道"),
    secondary_channel("資訊二級頻道"),
    tertiary_channel("資訊三級頻道"),
    primary_channel_all_type("資訊一級頻道的全部分類"),

    article_channel_description("資訊文章說明"),

    book_submit("預約提交信息頁面"),

    book_detail("預約詳情"),

    my_book_record("我的預約"),

    /**
     * Filtered tabs of my_book_record: all bookings, awaiting confirmation, awaiting treatment.
     */
    my_book_record_all("我的預約-全部預約"),
    my_book_record_wait_confirm("我的預約-待確認"),
    my_book_record_wait_treatment("我的預約-待就診"),

    my_collection("我的收藏"),

    collection_doctor("收藏醫生列表"),

    collection_channel("收藏頻道列表"),

    collection_article("收藏的文章列表"),

    collection_article_dir("收藏的文件夾列表"),

    collection_article_list("收藏的内容列表"),

    collection_article_dir_list("文件夾下文章列表"),

    my_message("我的訊息"),

    my_collect_shop("收藏店铺"),

    invite_friend("邀請好友"),

    setting("設定"),

    contact_eceasy("聯絡醫師Easy"),

    about_eceasy("關於醫師Easy"),

    user_edit_info("個人資料編輯")

}
