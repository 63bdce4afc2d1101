/*
 * Holds the H5 host, the auth and payment URLs built from it, and string keys for app events.
 * getBaseUrl tries the in-memory host, then the host cached in AccountStore under sp_key_h5_host,
 * then the eceasy.h5.url system property with its fallback. The URL fields are joined once, when
 * the object is first initialized, so a later setH5Host does not change them.
 */
package com.selrazo.eceasy.config

import com.selrazo.eceasy.util.AccountStore

object AppUrls {

    /** The object itself, for the callers that write AppUrls.Instance.x. */
    val Instance get() = this

    private var h5Host: String? = null

    /**
     * Accepts any string or null; getBaseUrl ignores a value not starting with "http" and falls
     * back to the store.
     */
    fun setH5Host(host: String?) {
        h5Host = host
    }

    /**
     * Only values starting with "http" count; a store hit is copied into h5Host so later calls
     * skip the store lookup.
     */
    fun getBaseUrl(): String {
        h5Host?.let {
            if (it.startsWith("http")) {
                return it
            }
        }
        val cached = AccountStore.getMerchantString("sp_key_h5_host")
        if (cached?.startsWith("http") == true) {
            h5Host = cached
            return cached
        }
        return System.getProperty("eceasy.h5.url", "https://m.host.example")
    }

    // 初始化時按當前host拼接一次
    var loginUrl:String = getBaseUrl()+"/appAuth?type=login"
        private set
    var refreshUrl:String = getBaseUrl()+"/appAuth?type=refresh"
        private set
    var logoutUrl:String = getBaseUrl()+"/appAuth?type=logout"
        private set
    var checkStatusUrl:String = getBaseUrl()+"/appAuth?type=check_status"
        private set
    /**
     * Ends with "orderId=" so callers append the order id.
     */
    var paymentResultUrl:String = getBaseUrl()+"/paymentResult?orderId="
        private set

    /**
     * Event names are keys for EventHelper bundles; for example, Navigator posts checkIndexEvent
     * with the tab number stored under indexEvent.
     */
    val operationSuccessEvent = "operation_success"
    val loginSuccessEvent = "login_success"
    val tokenRefreshEvent = "token_refresh"


    /**
     * 检查mainfun当前显示的是第几个
     */
    val checkIndexEvent = "check_index"
    /**
     * int 显示第几个选項
     */
    val indexEvent = "index"


    val logoutSuccessEvent = "logout_success"

    val collectionDoctorChangeEvent = "collection_doctor_change"

    val collectionChannelChangeEvent = "collection_channel_change"

    val collectionShopChangeEvent = "collection_shop_change"

    val appUpdateEvent = "app_update"

    val typeUserSchemeEvent = "type_user_scheme"

    /**
     * 登录监听,是不是登录的状态
     */
    val checkLoginStatusEvent = "check_login_status"

    val showCommentAppDialogEvent = "show_comment_app_dialog"

    val cancelOrderSuccessEvent = "cancel_order_success"
    val refreshOrderEvent = "refresh_order"

    val doctorStopBookEvent = "TYPE_doctor_stop_book"

    val doctorStopChangeNextEvent = "doctor_stop_change_next"

    val doctorClinicChangeEvent = "type_doctor_clinic_change"

    val doctorClinicPriceChangeEvent = "type_doctor_clinic_price_change"

    /**
     * 刷新收藏夾目錄
     */
    val refreshDirListEvent = "refresh_dir_list"
    /**
     * 添加收藏夹目录
     */
    val addNewDirEvent = "add_new_dir"

    /**
     * 文章收藏狀态
     */
    val articleDetailCollectionChangeEvent = "article_detail_collection_change"
}
