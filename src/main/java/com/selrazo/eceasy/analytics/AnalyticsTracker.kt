/*
 * Sends app analytics to two back ends: Firebase events built from a Bundle made by buildBundle,
 * and HK01AnalyticsSDK category/action events built from a map made by buildCommonParams. init
 * must run first: until then firebaseAnalytics is null and every Firebase event is dropped. Each
 * track method starts a fresh parameter set stamped with the logged-in account id and a seconds
 * timestamp, adds its own fields and passes it to logFirebaseEvent or sendEvent. The singleton
 * holds the Firebase handle and a cached device id, and building common params also updates the
 * SDK's member id as a side effect.
 */
package com.selrazo.eceasy.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.selrazo.eceasy.config.ExposeType
import com.selrazo.eceasy.onesignal.OneSignalHelper
import com.selrazo.eceasy.util.AccountStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.hk01.analytics_sdk.HK01AnalyticsSDK
import com.library.base.utils.DeviceUtils
import java.util.Calendar

object AnalyticsTracker {
    /**
     * Exposes the object itself as a static field, so Java callers can write
     * AnalyticsTracker.instance.
     */
    @JvmField val instance = this

    /**
     * Null until init; logFirebaseEvent's safe call turns every Firebase event sent before init
     * into a no-op.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Device id read once by buildBundle and reused for every later Bundle.
     */
    private var uuid: String? = null

    /**
     * The null check keeps the first Firebase instance across repeated calls, while
     * HK01AnalyticsSDK.initialize runs again on every call.
     */
    fun init(context: Context) {
        if (this.firebaseAnalytics == null)
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        HK01AnalyticsSDK.initialize(context, 52, "https://track.analytics.example/v2/piwik.php")
    }

    /**
     * Single path to HK01AnalyticsSDK for all map-based events; callers pass a map already filled
     * by buildCommonParams.
     */
    private fun sendEvent(category: String, action: String, params: MutableMap<String, Any?>) {
        HK01AnalyticsSDK.trackEvent(category, action, params)
    }

    /**
     * Besides building the map, keeps the SDK member id in step with login state: a non-empty
     * token sets it to accountId, otherwise it is cleared. account_id is added only when logged in
     * and accountId is non-null.
     */
    private fun buildCommonParams(): MutableMap<String, Any?> {
        val data = HashMap<String, Any?>()
        val userInfoBean = AccountStore.getUserInfo()
        if (!TextUtils.isEmpty(userInfoBean.token)) {
            userInfoBean.accountId?.let { data["account_id"] = it }
            HK01AnalyticsSDK.setMemberId(userInfoBean.accountId)
        } else {
            HK01AnalyticsSDK.setMemberId(null)
        }
        // Integer division truncates milliseconds to whole seconds as a Long, e.g. 12345 ms gives
        // 12.
        val now = Calendar.getInstance().time.time
        data["ts"] = now / 1000
        return data
    }


    /**
     * Public so callers can log any Firebase event with their own Bundle; nothing is logged before
     * init.
     */
    fun logFirebaseEvent(key: String, params: Bundle) {
        this.firebaseAnalytics?.logEvent(key, params)
    }

    /**
     * A null location is stored as a null value under location_string, not omitted.
     */
    fun trackSelectLocation(location: String?) {
        val bundle = buildBundle()
        bundle.putString("location_string", location)
        this.logFirebaseEvent("selectlocation", params = bundle)
    }

    /**
     * Unpacks every TrackParams field into trackView, so this sends only the HK01 "view" event;
     * webUrl goes out as url and consultationTypeName as consultation_type.
     */
    fun trackScreen(activity: Activity, className: String, params: TrackParams) {
        val screen = params.getScreen()
        val itemType = params.getItemType()
        val itemId = params.getItemId()
        val itemPosition = params.getItemPosition()
        val webUrl = params.getWebUrl()

        trackView(
            screen, itemType, itemId, itemPosition, webUrl,
            params.getSearchType(),
            params.getKeyword(),
            params.getRegion(),
            params.getBuildingName(),
            params.getSpecialty(),
            params.getConsultationTypeName()
        )
    }

    fun trackActivityScreen(activity: Activity, className: String, params: TrackParams) {
        firebaseAnalytics?.setCurrentScreen(activity, params.getScreen().name, className)

        var url = "http://" + DeviceUtils.getPackageName2() + "/" + params.getScreen().name
        val id = params.getItemId()
        url = if (id != null) "$url/$id" else url

        HK01AnalyticsSDK.trackPageView(url, params.getScreen().name)
    }

    /**
     * Bundle.putString accepts null, so missing search fields are sent as null-valued keys rather
     * than left out.
     */
    fun trackSearch(keyword: String?, category: String?, area: String?, building: String?, insurance: String?) {
        val bundle = buildBundle()
        bundle.putString("search_keyword", keyword)
        bundle.putString("search_classification", category)
        bundle.putString("search_area", area)
        bundle.putString("search_building", building)
        bundle.putString("search_Insurance", insurance)
        this.logFirebaseEvent("search", params = bundle)
    }

    /**
     * Shares the PAGE_VIEW event with trackChannelView; the two differ only in contentType, and
     * each level key is added only when given.
     */
    fun trackArticleView(
        articleId: String?,
        firstLevel: String? = null,
        secondLevel: String? = null,
        thirdLevel: String? = null
    ) {
        val bundle = buildBundle()
        bundle.putString("content", articleId)
        bundle.putString("contentType", "article")
        if (firstLevel != null) bundle.putString("firstLevel", firstLevel)
        if (secondLevel != null) bundle.putString("secondLevel", secondLevel)
        if (thirdLevel != null) bundle.putString("thirdLevel", thirdLevel)
        this.logFirebaseEvent("PAGE_VIEW", bundle)
    }

    /**
     * Same payload shape as trackArticleView, tagged with contentType "channel".
     */
    fun trackChannelView(
        channelId: String?,
        firstLevel: String? = null,
        secondLevel: String? = null,
        thirdLevel: String? = null
    ) {
        val bundle = buildBundle()
        bundle.putString("content", channelId)
        bundle.putString("contentType", "channel")
        if (firstLevel != null) bundle.putString("firstLevel", firstLevel)
        if (secondLevel != null) bundle.putString("secondLevel", secondLevel)
        if (thirdLevel != null) bundle.putString("thirdLevel", thirdLevel)
        this.logFirebaseEvent("PAGE_VIEW", bundle)
    }

    /**
     * Carries only the common Bundle fields: account_id, uuid_id and ts.
     */
    fun trackSignUpClick() {
        val bundle = buildBundle()
        this.logFirebaseEvent("CLICK_SIGNUP", bundle)
    }

    /**
     * PAGE_VIEW tagged doctor_details; doctorId fills both the content and doctorName keys.
     */
    fun trackDoctorDetails(doctorId: String?, speciality: String?) {
        val bundle = buildBundle()
        bundle.putString("content", doctorId)
        bundle.putString("doctorName", doctorId)
        bundle.putString("contentType", "doctor_details")
        bundle.putString("speciality", speciality)
        this.logFirebaseEvent("PAGE_VIEW", bundle)
    }

    /**
     * Same keys as trackDoctorCategoryView, but logged as SELECT_CATEGORY instead of PAGE_VIEW.
     */
    fun trackDoctorCategorySelect(speciality: String?) {
        val bundle = buildBundle()
        bundle.putString("content", speciality)
        bundle.putString("contentType", "doctor_category")
        bundle.putString("speciality", speciality)
        this.logFirebaseEvent("SELECT_CATEGORY", bundle)
    }

    fun trackLoginComplete() {
        val bundle = buildBundle()
        this.logFirebaseEvent("COMPLETE_LOGIN", bundle)
    }

    fun trackDoctorCategoryView(speciality: String?) {
        val bundle = buildBundle()
        bundle.putString("content", speciality)
        bundle.putString("speciality", speciality)
        bundle.putString("contentType", "doctor_category")
        logFirebaseEvent("PAGE_VIEW", bundle)
    }

    /**
     * content uses the screen's cnName, not its enum name as the HK01 events do.
     */
    fun trackTabView(screen: AnalyticsScreen) {
        val bundle = buildBundle()
        bundle.putString("content", screen.cnName)
        bundle.putString("contentType", "tab")
        this.logFirebaseEvent("PAGE_VIEW", bundle)
    }

    /**
     * Uses the same select_item event as trackSelectItem, but with content and a fixed "tab" type
     * instead of name and an ExposeType.
     */
    fun trackTabItem(itemId: String?, itemName: String?) {
        val bundle = buildBundle()
        bundle.putString("id", itemId)
        bundle.putString("content", itemName)
        bundle.putString("contentType", "tab")
        this.logFirebaseEvent("select_item", bundle)
    }

    fun trackRegistrationComplete() {
        val bundle = buildBundle()
        this.logFirebaseEvent("COMPLETE_REGISTRATION", bundle)
    }

    /**
     * Each link attribute is added only when non-null, so the HK01 map holds just the keys that
     * were given.
     */
    fun trackBranchLink(
        url: String?,
        deepLinkPath: String?,
        channel: String?,
        feature: String?,
        tags: String?,
        keywords: String?,
        campaign: String?
    ) {
        val params = buildCommonParams()
        url?.let { params["url"] = it }
        deepLinkPath?.let { params["deep_link"] = it }
        channel?.let { params["channel"] = it }
        feature?.let { params["feature"] = it }
        tags?.let { params["tags"] = it }
        keywords?.let { params["keywords"] = it }
        campaign?.let { params["campaign"] = it }
        sendEvent("BranchLink", "open", params)
    }

    /**
     * player_id is put even when OneSignalHelper.playerId is null; the map allows null values.
     */
    fun trackPlayerId() {
        val params = buildCommonParams()
        params["player_id"] = OneSignalHelper.playerId
        sendEvent("OneSignal", "PlayerId", params)
    }

    /**
     * from and to go into the map as Boolean values, not strings.
     */
    fun trackSubscriptionChanged(from: Boolean, to: Boolean) {
        val params = buildCommonParams()
        params["player_id"] = OneSignalHelper.playerId
        params["from"] = from
        params["to"] = to
        sendEvent("OneSignal", "SubscriptionChanged", params)
    }

    fun trackAppVersion() {
        val params = buildCommonParams()

        // Hard-coded values, sent as they are.
        params["app_version"] = "0.9.0"
        params["build_number"] = 125
        sendEvent("Session", "AppVersion", params)
    }

    /**
     * lat and lon are put even when null.
     */
    fun trackGeoLocation(lat: Double?, lon: Double?) {
        val params = buildCommonParams()
        params["lat"] = lat
        params["lon"] = lon
        sendEvent("Session", "GeoLocation", params)
    }

    /**
     * After the event, sets the member id straight from accountId, whatever the token state that
     * buildCommonParams checked.
     */
    fun trackLoginSuccess(isNewMember: Boolean) {
        val userInfoBean = AccountStore.getUserInfo()
        val params = buildCommonParams()
        params["type"] = if (isNewMember) "new_member" else "old_member"
        params["service"] = "selrazo"
        sendEvent("Session", "LoginSuccess", params)
        HK01AnalyticsSDK.setMemberId(userInfoBean.accountId)
    }

    /**
     * The passed accountId overwrites any account_id set by buildCommonParams; the event is sent
     * before the member id is cleared, so it still carries the logged-in state.
     */
    fun trackLogout(accountId: String?) {
        val params = buildCommonParams()
        accountId?.let { params["account_id"] = it }
        sendEvent("Session", "Logout", params)
        HK01AnalyticsSDK.setMemberId(null)
    }

    /**
     * last_foreground_ts is the same seconds value as ts, taken a moment later.
     */
    fun trackBackground() {
        val params = buildCommonParams()
        val now = Calendar.getInstance().time.time
        params["last_foreground_ts"] = now / 1000
        sendEvent("app_state", "background", params)
    }

    /**
     * last_background_ts is the current time in seconds, as in trackBackground.
     */
    fun trackForeground() {
        val params = buildCommonParams()
        val now = Calendar.getInstance().time.time
        params["last_background_ts"] = now / 1000
        sendEvent("app_state", "foreground", params)
    }

    /**
     * App 更新情況統計
     * @param action 動作 1: reach 2: update 3: later
     */
    fun trackAppUpdate(action: Int, from_app_version: String, currentVersionName: String?, isForceUpdate: Boolean?) {
        // to_app_version may be null; force_update is added only when known.
        val params = buildCommonParams()
        params["from_app_version"] = from_app_version
        params["to_app_version"] = currentVersionName

        isForceUpdate?.let { params["force_update"] = it }

        // Any action other than 1, 2 or 3 sends no event.
        when (action) {
            1 -> sendEvent("app_update", "reach", params)
            2 -> sendEvent("app_update", "update", params)
            3 -> sendEvent("app_update", "later", params)
        }
    }

    /**
     * Webview的關閉
     * @param current_url 現在到了哪個url
     * @param fromOS 是否為OS關閉
     */
    fun trackWebviewClose(current_url: String, fromOS: Boolean) {
        val params = buildCommonParams()
        params["current_url"] = current_url
        // fromOS true gives source "OS", false gives "App".
        params["source"] = if (fromOS) "OS" else "App"
        sendEvent("webview", "close", params)
    }

    /**
     * current_url is put even when null; type is added only when a share type is given.
     */
    fun trackWebviewShare(url: String?, shareType: String? = null) {
        val params = buildCommonParams()
        params["current_url"] = url
        shareType?.let { params["type"] = it }
        sendEvent("webview", "share", params)
    }

    /**
     * Webview打開的時候
     * @param url 要打開的url
     */
    fun trackWebviewStart(url: String?) {
        // target_url is added only when non-null.
        val params = buildCommonParams()
        url?.let { params["target_url"] = it }
        sendEvent("webview", "start", params)
    }

    /**
     * Same payload as trackViewItemList; only the event name differs.
     */
    fun trackSelectItem(fromType: ExposeType, itemId: String?, name: String?) {
        val bundle = buildBundle()
        bundle.putString("type", fromType.typeName)
        bundle.putString("id", itemId)
        bundle.putString("name", name)
        this.logFirebaseEvent("select_item", bundle)
    }

    /**
     * Logged as view_item_list with type, id and name.
     */
    fun trackViewItemList(fromType: ExposeType, itemId: String?, name: String?) {
        val bundle = buildBundle()
        bundle.putString("type", fromType.typeName)
        bundle.putString("id", itemId)
        bundle.putString("name", name)
        this.logFirebaseEvent("view_item_list", bundle)
    }

    /**
     * @param shareOption 分享選項
     * @param direction 方向
     */
    fun trackClick(
        screen: AnalyticsScreen? = null,
        button: AnalyticsButtonType? = null,
        itemType: AnalyticsItemType? = null,
        itemId: String? = null,
        itemPosition: String? = null,
        shareOption: String? = null,
        direction: String? = null,
        campaign: String? = null,
        result: String? = null,
    ) {

        // Enum arguments are sent by their enum name; every argument is optional and skipped when
        // null.
        val params = buildCommonParams()
        screen?.let { params["screen"] = it.name }
        button?.let { params["button"] = it.name }
        itemType?.let { params["item_type"] = it.name }
        itemId?.let { params["item_id"] = it }
        itemPosition?.let { params["item_position"] = it }
        shareOption?.let { params["share_option"] = it }
        direction?.let { params["direction"] = it }
        result?.let { params["result"] = it }

        // service and campaign are added together, and only when a campaign is given.
        if (campaign != null) {
            params["service"] = "selrazo"
            params["campaign"] = campaign
        }

        sendEvent("selrazo", "click", params)
    }

    fun trackItemReach(
        screen: AnalyticsScreen?,
        itemType: AnalyticsItemType?,
        itemId: String?,
        itemPosition: String?,
    ) {
        // Sent as the HK01 "reach" event; a null screen, item type, id or position is left out.
        val params = buildCommonParams()
        screen?.let { params["screen"] = it.name }
        itemType?.let { params["item_type"] = it }
        itemId?.let { params["item_id"] = it }
        itemPosition?.let { params["item_position"] = it }
        sendEvent("selrazo", "reach", params)
    }

    fun trackView(
        screen: AnalyticsScreen,
        itemType: AnalyticsItemType?,
        itemId: String?,
        itemPosition: String?,
        url: String?,
        searchType: String?,
        keyword: String?,
        region: String?,
        buildingName: String?,
        specialty: String?,
        consultationType: String?
    ) {
        // screen is required here, so every view event carries it; all other keys are optional.
        val params = buildCommonParams()
        params["screen"] = screen.name
        itemType?.let { params["item_type"] = it }
        itemId?.let { params["item_id"] = it }
        itemPosition?.let { params["item_position"] = it }
        url?.let { params["url"] = it }

        searchType?.let { params["search_type"] = it }
        keyword?.let { params["keyword"] = it }
        region?.let { params["region"] = it }
        buildingName?.let { params["building_name"] = it }
        specialty?.let { params["specialty"] = it }
        consultationType?.let { params["consultation_type"] = it }

        sendEvent("selrazo", "view", params)
    }

    fun trackSearchEvent(
        screen: AnalyticsScreen? = null,
        searchType: String? = null,
        keyword: String? = null,
        region: String? = null,
        buildingName: String? = null,
        specialty: String? = null,
        itemType: AnalyticsItemType? = null,
        consultationType: String? = null
    ) {
        // All arguments default to null, so a bare call sends only the common fields under
        // "search".
        val params = buildCommonParams()

        screen?.let { params["screen"] = it.name }
        searchType?.let { params["search_type"] = it }
        keyword?.let { params["keyword"] = it }
        region?.let { params["region"] = it }
        buildingName?.let { params["building_name"] = it }
        specialty?.let { params["specialty"] = it }
        itemType?.let { params["item_type"] = it.name }
        consultationType?.let { params["consultation_type"] = it }
        sendEvent("selrazo", "search", params)
    }

    /**
     * Firebase counterpart of buildCommonParams, but keyed on a non-empty accountId instead of the
     * token, and it leaves the SDK member id alone.
     */
    fun buildBundle(): Bundle {
        val bundle = Bundle()
        if (uuid == null) {
            uuid = DeviceUtils.getAndroidId()
        }
        val userInfoBean = AccountStore.getUserInfo()
        if (!userInfoBean.accountId.isNullOrEmpty()) {
            bundle.putString("account_id", userInfoBean.accountId)
        }
        bundle.putString("uuid_id", uuid)
        // Seconds as a String, e.g. 1234567 ms gives "1234", while buildCommonParams stores ts as
        // a Long.
        val now = (System.currentTimeMillis() / 1000).toString()
        bundle.putString("ts", now)
        return bundle
    }

    /**
     * 記錄把醫生加入收藏
     */
    fun trackAddToWishlist(docId: Int?) {
        // A null docId is stored as a null value under doc_id.
        val bundle = buildBundle()
        bundle.putString("doc_id", docId?.toString())
        this.logFirebaseEvent("adddoc_to_wishlist", bundle)
    }
}
