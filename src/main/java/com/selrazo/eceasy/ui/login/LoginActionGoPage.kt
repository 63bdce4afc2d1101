/*
 * Lists the screens that can be opened once login succeeds, each entry holding the activity class
 * to start. LoginActivity.start stores an entry's name in the launch extras, and
 * navigateToActionPage maps it back with valueOf, so entry names must stay in step with any
 * pending launches.
 */
package com.selrazo.eceasy.ui.login

import com.selrazo.eceasy.ui.book.BookOrderDetailActivity
import com.selrazo.eceasy.ui.book.MyBookOrderActivity
import com.selrazo.eceasy.ui.collection.LookCollectionArticleActivity
import com.selrazo.eceasy.ui.collection.MyCollectionActivity
import com.selrazo.eceasy.ui.message.MyMessageActivity
import com.selrazo.eceasy.ui.shop.CollectShopActivity
import com.selrazo.eceasy.ui.user.UserEditInfoActivity
import com.selrazo.eceasy.ui.web.WebActivity

// 先登录，再跳转到对应的页面
enum class LoginActionGoPage(var activityClass: Class<*>) {
    MY_BOOK_RECORD(MyBookOrderActivity::class.java),
    BOOK_RECORD_DETAIL(BookOrderDetailActivity::class.java),
    MSG_PAGE(MyMessageActivity::class.java),
    COLLECTION_SHOP_PAGE(CollectShopActivity::class.java),
    COLLECTION_PAGE(MyCollectionActivity::class.java),
    LOOK_COLLECTION_ARTICLE(LookCollectionArticleActivity::class.java),
    INVITE_FRIEND_PAGE(WebActivity::class.java),
    USER_EDIT_INFO(UserEditInfoActivity::class.java);
}
