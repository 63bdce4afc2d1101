/*
 * Builds the app's backend calls for articles, favorites, doctors, merchants, bookings, payments
 * and the user account, mostly as a RequestParams holding a relative path plus named fields. Two
 * calling styles coexist. Functions that return a Disposable pass an RxJava stream from
 * RetrofitManager's get/post/put/delete to ApiRequests.subscribe, with an ApiCallback over
 * WrapModel. Suspend functions call RetrofitManager.instance.request with a RequestMethod and a
 * BaseObserver typed on the unwrapped data. A few nested callback classes sit between a request
 * and its caller: they write response data into shared caches or account storage, then forward to
 * the caller's callback, and search calls read the device position from LocationInfo.
 */
package com.selrazo.eceasy.net

import com.selrazo.eceasy.location.LocationInfo
import com.selrazo.eceasy.model.AboutUsContentModel
import com.selrazo.eceasy.model.ArticleCategoryModel
import com.selrazo.eceasy.model.ArticleDetailModel
import com.selrazo.eceasy.model.ArticleFirstLevelModel
import com.selrazo.eceasy.model.ArticleHomeFirstLevelModel
import com.selrazo.eceasy.model.ArticleListItemModel
import com.selrazo.eceasy.model.ArticleListModel
import com.selrazo.eceasy.model.BookItemModel
import com.selrazo.eceasy.model.BookSubmitModel
import com.selrazo.eceasy.model.ChannelModel
import com.selrazo.eceasy.model.ConfigModel
import com.selrazo.eceasy.model.DirectoryItemModel
import com.selrazo.eceasy.model.DoctorIndexDataModel
import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.GoodsListItemModel
import com.selrazo.eceasy.model.HomeBannerModel
import com.selrazo.eceasy.model.InsuranceItemModel
import com.selrazo.eceasy.model.ListBookPeriodModel
import com.selrazo.eceasy.model.ListCalendarDateModel
import com.selrazo.eceasy.model.ListSpecialtyModel
import com.selrazo.eceasy.model.MemberInfoModel
import com.selrazo.eceasy.model.MessageItemModel
import com.selrazo.eceasy.model.MineModel
import com.selrazo.eceasy.model.PayDataModel
import com.selrazo.eceasy.model.PaymentResultModel
import com.selrazo.eceasy.model.PersonalInfoModel
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.model.SearchOptionListModel
import com.selrazo.eceasy.model.ShopIndexDataModel
import com.selrazo.eceasy.model.ShopItemModel
import com.selrazo.eceasy.model.ShopSearchConditionBean
import com.selrazo.eceasy.model.ShopTypeListWrap
import com.selrazo.eceasy.model.SignInInfoModel
import com.selrazo.eceasy.model.SignInListModel
import com.selrazo.eceasy.model.StateModel
import com.selrazo.eceasy.model.SubmitBookResultModel
import com.selrazo.eceasy.model.SubmitOrderDataModel
import com.selrazo.eceasy.model.TipsModel
import com.selrazo.eceasy.model.UpgradeModel
import com.selrazo.eceasy.model.UploadFileResultModel
import com.selrazo.eceasy.model.UserInfoBean
import com.selrazo.eceasy.model.UserInterestItemModel
import com.selrazo.eceasy.model.UserWrapModel
import com.selrazo.eceasy.onesignal.OneSignalHelper
import com.selrazo.eceasy.util.AccountStore
import com.selrazo.eceasy.config.AreaCache
import com.selrazo.eceasy.config.AreaConfig
import com.selrazo.eceasy.config.BuildingCache
import com.selrazo.eceasy.config.InsuranceCache
import com.selrazo.eceasy.config.MedicalCenterCache
import com.selrazo.eceasy.config.PrivateHospitalCache
import com.selrazo.eceasy.config.ShopTypeCache
import com.selrazo.eceasy.config.SubjectConfig
import com.selrazo.eceasy.config.UserInterestConfig
import com.selrazo.eceasy.config.AppUrls
import com.library.base.app.EventHelper
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.net.RequestMethod
import com.library.base.net.RequestParams
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields of its own, so calls can be made in any order from any caller. The only state
 * these functions touch lives in the caches, AccountStore, LocationInfo and OneSignalHelper.
 */
object ApiService {
    // Joins the ids as numbers separated by commas; null when there is nothing to join.
    private fun joinIds(list: List<String>?): String? {
        // Trace: ["3", "12"] yields "3,12". A null or empty list leaves the builder empty and the
        // function returns null, so callers put a null value for that field.
        val builder = StringBuilder()
        if (list != null) {
            // The counter only decides whether a comma goes before the next id, so the result
            // never starts or ends with a comma.
            var i = 0
            for (str in list) {
                if (i != 0) {
                    builder.append(",")
                }

                // Each entry is parsed with toLong, so "007" is written as 7. A value such as
                // "abc" or " 7" throws NumberFormatException out of this function and into the
                // caller.
                builder.append(str.toLong())
                i++
            }
        }

        val result = builder.toString()
        return if (result == "") null else result
    }

    /**
     * Skips RequestParams entirely and hands the file to RetrofitManager.uploadFile under the
     * image/upload path. The reply arrives as UploadFileResultModel.
     */
    fun uploadImage(
        file: File,
        callback: ApiCallback<WrapModel<UploadFileResultModel>>?
    ): Disposable =
        ApiRequests.subscribe(RetrofitManager.instance.uploadFile("image/upload", file), callback)

    /**
     * The id is concatenated into the path, so a null id produces the path "favorites/null".
     */
    fun deleteFavoriteDirectory(id: Int?, callback: ApiCallback<WrapModel<String>>?): Disposable {
        val params = RequestParams()
        params.path = "favorites/" + id
        return ApiRequests.subscribe(RetrofitManager.instance.delete(params), callback)
    }

    /**
     * Files an article into a favorites directory by POSTing both ids as named fields.
     */
    fun saveArticleFavorite(
        articleId: Int?,
        favorsId: Int?,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/article"
        params.put("article_id", articleId)
        params.put("favors_id", favorsId)
        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * Issues a DELETE on favor/article/{articleId}. The path carries only the article id, so the
     * directory id travels only as the favors_id field, which is sent alongside a repeated
     * article_id.
     */
    fun removeArticleFavorite(
        articleId: Int?,
        favorsId: Int?,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/article/" + articleId
        params.put("article_id", articleId)
        params.put("favors_id", favorsId)
        return ApiRequests.subscribe(RetrofitManager.instance.delete(params), callback)
    }

    /**
     * Plain GET with no fields. The reply is the list of first-level channels.
     */
    fun fetchChannelList(callback: ApiCallback<WrapModel<List<ArticleFirstLevelModel>>>?): Disposable {
        val params = RequestParams()
        params.path = "channel-list"
        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Page size is fixed at 10. A null key, channel id or level is handed to put unchanged, so how
     * a null is sent is decided inside RequestParams.
     */
    fun searchArticles(
        page: Int,
        key: String?,
        channelId: Int?,
        channelLevel: Int?,
        callback: ApiCallback<WrapModel<ArticleListModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "search/article"
        params.put("page", page)
        params.put("limit", 10)
        params.put("name", key)
        params.put("channel_id", channelId)
        params.put("channel_level", channelLevel)
        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * The id is inserted with a string template, so a null id becomes "channel/null".
     */
    fun fetchChannelDetail(
        channelId: Int?,
        callback: ApiCallback<WrapModel<ArticleDetailModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "channel/$channelId"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Same template pattern as fetchChannelDetail, but on the channel-child path with a category
     * model as the reply.
     */
    fun fetchChannelChildren(
        channelId: Int?,
        callback: ApiCallback<WrapModel<ArticleCategoryModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "channel-child/$channelId"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * The defaults let a caller pass only the fields a link needs: type is 1 and every other field
     * is null unless given. The reply data is the link string.
     */
    fun createArticleLink(
        type: Int? = 1,
        articleId: Int? = null,
        channelId: Int? = null,
        articleTitle: String? = null,
        doctorCode: String? = null,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "branch/link"
        params.put("type", type)
        params.put("article_id", articleId)
        params.put("channel_id", channelId)
        params.put("article_title", articleTitle)
        params.put("doctor_code", doctorCode)

        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * Coroutine twin of createJumpLink. It uses the same path and the same four fields, but the
     * call suspends inside RetrofitManager.request. The result reaches a BaseObserver typed on a
     * bare String rather than a WrapModel.
     */
    suspend fun requestJumpLink(
        type: Int?,
        jumpStore: Int?,
        doctorCode: String?,
        shareTitle: String?,
        callback: BaseObserver<String>?
    ) {
        val params = RequestParams()
        params.path = "branch/link"
        params.put("type", type)
        params.put("jump_store", jumpStore)
        params.put("doctor_code", doctorCode)
        params.put("share_title", shareTitle)
        RetrofitManager.instance.request(params, RequestMethod.POST, callback)
    }

    /**
     * Shares the branch/link path with createArticleLink and requestJumpLink. Only the field set
     * differs: jump_store and share_title instead of article fields.
     */
    fun createJumpLink(
        type: Int?,
        jumpStore: Int?,
        doctorCode: String?,
        shareTitle: String?,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "branch/link"
        params.put("type", type)
        params.put("jump_store", jumpStore)
        params.put("doctor_code", doctorCode)
        params.put("share_title", shareTitle)

        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * Unlike most functions here, the observer parameter is non-null, so a caller must always
     * supply one.
     */
    fun fetchConfig(observer: ApiCallback<WrapModel<ConfigModel>>): Disposable {
        val params = RequestParams()
        params.path = "config"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), observer)

    }

    /**
     * Same shape as fetchConfig: a GET with no fields and a non-null observer.
     */
    fun fetchUpgrade(observer: ApiCallback<WrapModel<UpgradeModel>>): Disposable {
        val params = RequestParams()
        params.path = "upgrade"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), observer)
    }

    /**
     * The caller's callback is wrapped in SearchOptionsCallback. Before the caller sees the
     * result, the wrapper fills the building, specialty, area, insurance, private hospital,
     * medical center and shop type stores.
     */
    fun fetchSearchOptions(
        type: Int,
        callback: ApiCallback<WrapModel<SearchOptionListModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "search/params"
        params.put("type", type)


        return ApiRequests.subscribe(
            RetrofitManager.instance.get(params),
            SearchOptionsCallback(callback)
        )
    }

    /**
     * Suspend counterpart of fetchSearchOptions. Here the path goes to the RequestParams
     * constructor, and the observer is wrapped in SearchOptionsResponseCallback, which fills the
     * same stores from the unwrapped model.
     */
    suspend fun loadSearchOptions(type: Int, observer: BaseObserver<SearchOptionListModel>) {
        val params = RequestParams("search/params")
        params.put("type", type)

        RetrofitManager.instance.request(
            params,
            RequestMethod.GET,
            SearchOptionsResponseCallback(observer)
        )
    }

    /**
     * GET with no fields. The reply carries the sign-in summary.
     */
    fun fetchSignInInfo(callback: ApiCallback<WrapModel<SignInInfoModel>>?): Disposable {
        val params = RequestParams()
        params.path = "sign-in/info"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * POST with no fields. The server's Boolean reply is passed to the callback as is.
     */
    fun signIn(callback: ApiCallback<WrapModel<Boolean>>?): Disposable {
        val params = RequestParams()
        params.path = "sign-in"

        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * Creates a directory from just a name. The reply data is a String.
     */
    fun createFavoriteDirectory(
        name: String?,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favorites"
        params.put("name", name)


        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * Directories are fetched in pages of 10.
     */
    fun fetchFavoriteDirectories(
        page: Int,
        callback: ApiCallback<WrapModel<WrapListModel<DirectoryItemModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favorites"
        params.put("page", page)
        params.put("limit", 10)

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * The article id appears twice, once in the path and once as the article_id field.
     */
    fun fetchArticleFavorites(
        articleId: Int,
        callback: ApiCallback<WrapModel<WrapListModel<DirectoryItemModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/article/$articleId"
        params.put("article_id", articleId)


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * PUT to favorites/{id}, with the same id repeated as a field next to the new name. A null id
     * renders in the path as "null".
     */
    fun renameFavoriteDirectory(
        id: Int?,
        name: String?,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favorites/$id"
        params.put("id", id)
        params.put("name", name)

        return ApiRequests.subscribe(RetrofitManager.instance.put(params), callback)
    }

    /** The remark of a saved article (id is the article's id) in the collection. */
    fun updateCollectionRemark(
        id: Int?,
        remark: String?,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        // Only the remark is sent. No directory id is part of this request, so the path's id is
        // the only key.
        val params = RequestParams()
        params.path = "favor/article/$id"
        params.put("remark", remark)

        return ApiRequests.subscribe(RetrofitManager.instance.put(params), callback)
    }

    /**
     * The reply is a list of id strings for the given doctor, passed to the callback unchanged.
     */
    fun fetchFavorIds(
        doctorId: Int,
        callback: ApiCallback<WrapModel<List<String>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favors-ids"
        params.put("doctor_id", doctorId)
        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * One endpoint handles both directions: cancel=true sends type 2 and false sends type 1.
     * Example: un-favoriting doctor 42 posts doctor_id=42, type=2.
     */
    fun toggleFavoriteDoctor(
        doctorId: Int,
        cancel: Boolean,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor"
        params.put("doctor_id", doctorId)
        params.put("type", if (cancel) 2 else 1)
        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * GET with no fields. The reply is a TipsModel.
     */
    fun fetchTips(callback: ApiCallback<WrapModel<TipsModel>>?): Disposable {
        val params = RequestParams()
        params.path = "tips"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * The callback given to subscribe is null, so the outcome reaches no caller. The returned
     * Disposable is the only handle on the request.
     */
    fun submitTips(type: Int?, value: String?): Disposable {
        val params = RequestParams()
        params.path = "tips"
        params.put("type", type)
        params.put("value", value)

        return ApiRequests.subscribe<Any?>(RetrofitManager.instance.post(params), null)
    }

    /**
     * Both range strings are sent as the caller built them. No date parsing or formatting happens
     * here.
     */
    fun fetchSignInList(
        query_start: String,
        query_end: String,
        callback: ApiCallback<WrapModel<SignInListModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "sign-in"
        params.put("query_start", query_start)
        params.put("query_end", query_end)


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * The home screen's channel list is read from index-channel with no fields.
     */
    fun getHomeChannels(callback: ApiCallback<WrapModel<WrapListModel<ArticleHomeFirstLevelModel>>>?): Disposable {
        val params = RequestParams()
        params.path = "index-channel"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Reads whether a channel is a favorite from favor/channel/{channelId}.
     */
    fun fetchChannelFavoriteState(
        channelId: Int,
        callback: ApiCallback<WrapModel<StateModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/channel/$channelId"


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Adding and removing share the favor/channel base. Add POSTs channel_id as a field and gets
     * an Int back. Remove, below, puts the id in the path, uses DELETE and gets a Boolean.
     */
    fun addFavoriteChannel(
        channelId: Int,
        callback: ApiCallback<WrapModel<Int>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/channel"
        params.put("channel_id", channelId)

        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    fun removeFavoriteChannel(
        channelId: Int,
        callback: ApiCallback<WrapModel<Boolean>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/channel/$channelId"

        return ApiRequests.subscribe(RetrofitManager.instance.delete(params), callback)
    }

    /**
     * Favorite channels are fetched in pages of 10.
     */
    fun fetchFavoriteChannels(
        page: Int,
        callback: ApiCallback<WrapModel<WrapListModel<ChannelModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/channel"
        params.put("page", page)
        params.put("limit", 10)


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * The channelId argument is sent under the field name ad_id, not channel_id. A null value is
     * passed to put as is.
     */
    fun fetchPopularArticles(
        page: Int,
        channelId: Int?,
        callback: ApiCallback<WrapModel<WrapListModel<ArticleListItemModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "article/popular"


        params.put("ad_id", channelId)
        params.put("page", page)
        params.put("limit", 10)


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * limit is multiplied by 10 before sending. Example: limit=2 requests 20 items per page, and
     * limit=1 requests 10.
     */
    fun fetchFavoriteArticles(
        page: Int,
        limit: Int,
        favorsId: Int?,
        callback: ApiCallback<WrapModel<WrapListModel<ArticleListItemModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/article"
        params.put("page", page)
        params.put("limit", limit * 10)
        params.put("favors_id", favorsId)


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Suspend variant that pages favorite merchants 10 at a time. The observer receives an
     * unwrapped WrapListModel<ShopItemModel>.
     */
    suspend fun fetchFavoriteMerchants(
        page: Int,
        callback: BaseObserver<WrapListModel<ShopItemModel>>?
    ) {
        val params = RequestParams()
        params.path = "favor/merchant"
        params.put("page", page)
        params.put("limit", 10)


        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }


    /**
     * Posts the account profile to user/sync and routes the reply through UserSyncCallback. On
     * success, that callback updates the stored terms and promotion flags, blanks the stored share
     * source and posts the login-success event.
     */
    fun syncUser(userInfo: UserInfoBean, callback: ApiCallback<WrapModel<UserWrapModel>>?) =
        ApiRequests.subscribe(
            RetrofitManager.instance.post(
                RequestParams().apply {
                    path = "user/sync"
                    // accountId is sent as an Int when it parses. If toInt throws, for example on
                    // a non-numeric id or "3000000000", which exceeds Int range, the original
                    // string is sent under the same key instead.
                    try {
                        put("hk01_user_id", userInfo.accountId.toInt())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        put("hk01_user_id", userInfo.accountId)
                    }
                    // share_from is read from merchant storage under sp_key_share_from.
                    // UserSyncCallback blanks that key after a successful sync, so the stored
                    // value keeps being sent until one succeeds.
                    put("share_from", AccountStore.getMerchantString("sp_key_share_from"))
                    put("terms_status", userInfo.terms_status)

                    // Profile fields are added only when terms_status is 1. Any other status sends
                    // just the account id, share source, terms status and uuid.
                    if (userInfo.terms_status == 1) {
                        put("avatar", userInfo.userAvatar)
                        put("email", userInfo.userEmail)
                        put("user_name", userInfo.userName)
                        put("nick_name", userInfo.nickName)
                        put("phone_code", userInfo.phoneAreaCode)
                        put("phone", userInfo.userPhone)
                        put("sex", userInfo.userSex)
                        put("promote_auth", userInfo.promote_auth)
                    }
                    // uuid is whatever OneSignal player id OneSignalHelper holds at the moment the
                    // params are built.
                    put("uuid", OneSignalHelper.instance.playerId)
                })
            , UserSyncCallback(callback)
        )

    /**
     * Wraps an optional caller callback. It forwards onFinish, onCustomFlag, showError, onPrepare,
     * onStart and onSuccess, and adds the account side effects to onSuccess only.
     */
    class UserSyncCallback(val callback: ApiCallback<WrapModel<UserWrapModel>>?) :
        ApiCallback<WrapModel<UserWrapModel>>() {

        override fun onFinish() {
            callback?.onFinish()
        }

        override fun onCustomFlag(url: String?, errorCode: Int): Boolean {
            // With no wrapped callback, the decision falls back to ApiCallback's own onCustomFlag
            // for the same url and code.
            return callback?.onCustomFlag(url, errorCode) ?: super.onCustomFlag(url, errorCode)
        }

        override fun showError(msg: String?) {
            callback?.showError(msg)
        }

        override fun onPrepare() {
            callback?.onPrepare()
        }

        override fun onStart() {
            callback?.onStart()
        }

        override fun onSuccess(model: WrapModel<UserWrapModel>?) {
            // Blanked on every success before the reply is inspected, so even a reply with no data
            // consumes the stored share source.
            AccountStore.putMerchantString("sp_key_share_from", "")
            model?.data?.let { data ->
                if (data.terms_status != 1) {
                    AccountStore.getUserInfo().apply {
                        terms_status = data.terms_status
                        promote_auth = data.user?.promote_auth ?: 2
                        AccountStore.saveUserInfo(this)
                    }
                }
            }
            // The caller's onSuccess runs first; the login-success event is posted afterwards,
            // after the stored user info has already been updated.
            callback?.onSuccess(model)
            EventHelper.post(EventHelper.createEventBundle(AppUrls.Instance.loginSuccessEvent))
        }
    }

    /**
     * Sent as a POST with only a path. The reply goes straight to the callback, without
     * UserSyncCallback's storage updates or event.
     */
    fun fetchUserInfo(callback: ApiCallback<WrapModel<UserWrapModel>>?) =
        ApiRequests.subscribe(RetrofitManager.instance.post(RequestParams().apply {
            path = "user/info"
        }), callback)

    /**
     * The ad id is concatenated into the path. The reply goes through SpecialtyCallback, which
     * forwards its events unchanged.
     */
    fun fetchAdSpecialties(
        adId: Int,
        callback: ApiCallback<WrapModel<ListSpecialtyModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "ad-specialty/" + adId

        return ApiRequests.subscribe(
            RetrofitManager.instance.get(params),
            SpecialtyCallback(callback)
        )
    }

    /**
     * Pages are 10 items. doctorId is a non-null Int, and the try block guards only the put call
     * for it.
     */
    fun fetchDoctorRelatedArticles(
        page: Int,
        doctorId: Int,
        callback: ApiCallback<WrapModel<WrapListModel<ArticleListItemModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "article/doctor-relates"
        params.put("page", page)
        params.put("limit", 10)
        try {
            params.put("doctor_id", doctorId)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * The doctor is looked up by its code string passed as the code field, not by a numeric id.
     */
    fun fetchDoctorIndex(
        dataCode: String,
        callback: ApiCallback<WrapModel<DoctorIndexDataModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "doctor"
        params.put("code", dataCode)

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Suspend GET on contents that returns a list. fetchContent below asks for a single entry
     * chosen by type.
     */
    suspend fun fetchAboutUsContent(callback: BaseObserver<WrapListModel<AboutUsContentModel>>?) {
        val params = RequestParams("contents")

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * type selects which single content entry comes back as AboutUsContentModel.
     */
    fun fetchContent(
        type: Int,
        callback: ApiCallback<WrapModel<AboutUsContentModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "content"
        params.put("type", type)


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Banner-style reply: this call and the three banner calls below all decode into
     * HomeBannerModel, and only the path differs.
     */
    fun fetchPopularChannels(callback: ApiCallback<WrapModel<HomeBannerModel>>?): Disposable {
        val params = RequestParams()
        params.path = "popular/channel"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Doctor-page banners, with no fields.
     */
    fun fetchDoctorBanners(callback: ApiCallback<WrapModel<HomeBannerModel>>?): Disposable {
        val params = RequestParams()
        params.path = "banners/doctor"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Favorite doctors in the compact list form, 10 per page.
     */
    fun fetchMiniFavoriteDoctors(
        page: Int,
        callback: ApiCallback<WrapModel<WrapListModel<DoctorItemModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "mini-favors"
        params.put("limit", 10)
        params.put("page", page)


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * channelId is concatenated, so a null id requests "banners/channel/null".
     */
    fun fetchChannelBanners(
        channelId: Int?,
        callback: ApiCallback<WrapModel<HomeBannerModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "banners/channel/" + channelId

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Home-page banners, with no fields.
     */
    fun getHomeBanner(callback: ApiCallback<WrapModel<HomeBannerModel>>?): Disposable {
        val params = RequestParams()
        params.path = "banners/home"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Linked accounts are decoded into MineModel.
     */
    fun fetchLinkedAccounts(callback: ApiCallback<WrapModel<MineModel>>?): Disposable {
        val params = RequestParams()
        params.path = "user/account-links"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * GET on user/vip. The reply is decoded into MemberInfoModel.
     */
    fun fetchMemberInfo(callback: ApiCallback<WrapModel<MemberInfoModel>>?): Disposable {
        val params = RequestParams()
        params.path = "user/vip"

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Notifications are paged 10 at a time. The path is given through the RequestParams
     * constructor.
     */
    suspend fun fetchNotifications(
        page: Int,
        callback: BaseObserver<WrapListModel<MessageItemModel>>?
    ) {
        val params = RequestParams("notifications")
        params.put("limit", 10)
        params.put("page", page)

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * merchantId goes into the path by template, so a null id requests "merchant/null".
     */
    suspend fun fetchShopDetail(
        merchantId: String?,
        callback: BaseObserver<ShopIndexDataModel>?
    ) {
        val params = RequestParams()
        params.path = "merchant/$merchantId"

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }


    /**
     * Suspend GET with no fields. The reply is decoded into HomeBannerModel, like the banner calls
     * above.
     */
    suspend fun fetchMerchantAd(callback: BaseObserver<HomeBannerModel>?) {
        val params = RequestParams()
        params.path = "merchant-ad"

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }


    /**
     * Categories are requested for one ad content id and decoded into ShopTypeListWrap.
     */
    suspend fun fetchMerchantCategories(
        adContentId: Int,
        callback: BaseObserver<ShopTypeListWrap>?
    ) {
        val params = RequestParams()
        params.path = "merchant-cate"
        params.put("ad_content_id", adContentId)

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)

    }


    /**
     * A merchant's articles are paged 10 at a time and keyed by biz_id.
     */
    suspend fun fetchMerchantArticles(
        page: Int,
        bizId: String?,
        callback: BaseObserver<WrapListModel<ArticleListItemModel>>?
    ) {
        val params = RequestParams()
        params.path = "merchant-article"
        params.put("page", page)
        params.put("limit", 10)
        params.put("biz_id", bizId)

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * Goods use a page size of 100. The other list calls in this object use 10.
     */
    suspend fun fetchMerchantGoods(
        page: Int,
        bizId: String?,
        callback: BaseObserver<WrapListModel<GoodsListItemModel>>?
    ) {
        val params = RequestParams()
        params.path = "merchant-goods"
        params.put("page", page)
        params.put("limit", 100)
        params.put("biz_id", bizId)

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }


    /**
     * Merchant favorites mirror the channel ones. Add POSTs merchant_biz_id, while remove and
     * state read use DELETE and GET on favor/merchant/{bizId}.
     */
    suspend fun addFavoriteMerchant(bizId: String?, callback: BaseObserver<Int>?) {
        val params = RequestParams()
        params.path = "favor/merchant"
        params.put("merchant_biz_id", bizId)

        RetrofitManager.instance.request(params, RequestMethod.POST, callback)
    }

    /**
     * The reply is a Boolean. A null bizId renders in the path as "null".
     */
    suspend fun removeFavoriteMerchant(bizId: String?, callback: BaseObserver<Boolean>?) {
        val params = RequestParams()
        params.path = "favor/merchant/$bizId"

        RetrofitManager.instance.request(params, RequestMethod.DELETE, callback)
    }

    /**
     * Same path as removeFavoriteMerchant but with GET. The reply is decoded into StateModel.
     */
    suspend fun fetchFavoriteMerchantState(
        bizId: String?,
        callback: BaseObserver<StateModel>?
    ) {
        val params = RequestParams()
        params.path = "favor/merchant/$bizId"

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * Takes no callback. The fixed UserInterestCallback stores the returned interests in
     * UserInterestConfig, and a failed request leaves the stored interests as they were.
     */
    suspend fun fetchUserLikes() {
        val params = RequestParams("user/like")

        RetrofitManager.instance.request(params, RequestMethod.GET, UserInterestCallback())
    }

    // A null page size falls back to 10 items.
    suspend fun searchMerchants(
        page: Int,
        pageSize: Int? = 0,
        bean: ShopSearchConditionBean?,
        callback: BaseObserver<WrapListModel<ShopItemModel>>?
    ) {
        val params = RequestParams()
        params.path = "merchant"
        params.put("page", page)
        // The default argument is 0, not null, so a caller that omits pageSize sends limit 0. Only
        // an explicit null becomes 10.
        params.put("limit", pageSize ?: 10)

        val location = LocationInfo.instance
        params.put("lat", location.latitude?.toDouble() ?: location.lastLatitude)
        params.put("lon", location.longitude?.toDouble() ?: location.lastLongitude)

        if (bean != null) {
            // A throw inside this block is caught and printed. Fields put before the throw stay,
            // later ones are skipped, and the request is still sent.
            try {
                params.put("merchant_name", bean.merchantName)
                params.put("business_ids", bean.businessId)
                params.put("cate_id", bean.cateId)
                // A null tag is sent as 0.
                params.put("tag", bean.tag ?: 0)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * tab and page are sent as given. limit is nullable and passed to put unchanged.
     */
    suspend fun fetchOrderList(
        tab: Int,
        page: Int,
        limit: Int?,
        callback: BaseObserver<WrapListModel<BookItemModel>>?
    ) {
        val params = RequestParams("order/list")
        params.put("page", page)
        params.put("limit", limit)
        params.put("tab", tab)

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * One order is looked up by its order_sn.
     */
    suspend fun fetchOrderDetail(orderSn: String?, callback: BaseObserver<BookItemModel>?) {
        val params = RequestParams("order/detail")
        params.put("order_sn", orderSn)

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * Posts doctor filters from SearchConditionBean together with the device position. With a null
     * bean, only paging (10 per page) and position are sent.
     */
    fun searchMiniDoctors(
        page: Int,
        bean: SearchConditionBean?,
        callback: ApiCallback<WrapModel<WrapListModel<DoctorItemModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "search/mini-doctor"
        params.put("page", page)
        params.put("limit", 10)

        val location = LocationInfo.instance
        params.put("lat", location.latitude?.toDouble() ?: location.lastLatitude)
        params.put("lon", location.longitude?.toDouble() ?: location.lastLongitude)
        if (bean != null) {
            try {
                // The specialty code is parsed with toInt. A non-numeric code throws, and through
                // the catch below, that filter and every later one are dropped.
                params.put(
                    "specialty_id",
                    bean.specifiedCategoryDataCode?.toInt()
                )
                // The id lists pass through joinIds, so ["5","9"] becomes "5,9" and a null or
                // empty list becomes null. A non-numeric id throws and stops the remaining
                // filters.
                params.put("business_ids", joinIds(bean.belongAreaDataCodeList))
                params.put("doctor_name", bean.doctorName)
                params.put("tag", bean.tag ?: 0)
                params.put("building_ids", joinIds(bean.buildingDataCodeList))
                // Fees are multiplied by 100 before sending. Example: a minimum of 150 goes out as
                // 15000.
                params.put("fee_min", bean.consultationFeeMin * 100)
                // A maximum of 0 omits fee_max entirely, while the minimum is sent even when it is
                // 0.
                if (bean.consultationFeeMax != 0) {
                    params.put("fee_max", bean.consultationFeeMax * 100)
                }
                // This key is camelCase, unlike the snake_case keys around it. A null value is
                // sent as 0.
                params.put("medicalVoucher", bean.medicalVoucher ?: 0)
                params.put(
                    "clinic_ids",
                    joinIds(bean.privateHospitalOrMedicalCenterDataCodeList)
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * Lists a clinic's insurances, keyed by clinic_id.
     */
    fun fetchClinicInsurances(
        clinicId: Int?,
        callback: ApiCallback<WrapModel<WrapListModel<InsuranceItemModel>>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "clinic/insurances"
        params.put("clinic_id", clinicId)
        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Sends the chosen doctor, clinic, date, slot and consultation type to order/confirm as a
     * suspend GET. createOrder later posts the same date and slot.
     */
    suspend fun confirmOrder(
        doctorId: Int?,
        clinicId: Int?,
        prepareDate: String?,
        prepareSlot: String?,
        consultationType: Int?,
        callback: BaseObserver<SubmitOrderDataModel>?
    ) {
        val params = RequestParams("order/confirm")
        params.put("doctor_id", doctorId)
        params.put("clinic_id", clinicId)
        params.put("prepare_date", prepareDate)
        params.put("prepare_slot", prepareSlot)
        params.put("consultation_type", consultationType)
        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * Same fields as confirmOrder plus reserve_fee, issued as an Rx GET. The reply's data is typed
     * String?, so it may be null.
     */
    fun preCheckOrder(
        doctorId: Int?,
        clinicId: Int?,
        prepareDate: String?,
        prepareSlot: String?,
        consultationType: Int?,
        reserveFee: Long?,
        callback: ApiCallback<WrapModel<String?>>?
    ): Disposable {
        val params = RequestParams("order/pre-check")
        params.put("doctor_id", doctorId)
        params.put("clinic_id", clinicId)
        params.put("prepare_date", prepareDate)
        params.put("prepare_slot", prepareSlot)
        params.put("consultation_type", consultationType)
        params.put("reserve_fee", reserveFee)

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Asks which calendar days can be booked for a doctor at a clinic. The model type allows a
     * null reply.
     */
    fun fetchBookableDays(
        doctorId: Int?,
        clinicId: Int?,
        callback: ApiCallback<WrapModel<ListCalendarDateModel?>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "order/pre-days"
        params.put("doctor_id", doctorId)
        params.put("clinic_id", clinicId)


        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Asks for the bookable periods on one prepareDate for the same doctor and clinic pair.
     */
    fun fetchBookingPeriods(
        doctorId: Int?,
        clinicId: Int?,
        prepareDate: String?,
        callback: ApiCallback<WrapModel<ListBookPeriodModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "order/distribution"
        params.put("doctor_id", doctorId)
        params.put("clinic_id", clinicId)
        params.put("prepare_date", prepareDate)

        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * The patient details are sent as one nested JSONObject under "patient". Clinic, doctor,
     * consultation type, date, slot and fee stay at the top level of the params.
     */
    suspend fun createOrder(model: BookSubmitModel, observer: BaseObserver<SubmitBookResultModel>?) {
        val params = RequestParams("order/create")
        params.put("clinic_id", model.clinicId)
        params.put("doctor_id", model.doctorId)
        params.put("consultation_type", model.consultation_type)
        // org.json's JSONObject.put with a null value removes the key instead of storing JSON
        // null, so null model fields are absent from the patient object.
        val jsonPatient = JSONObject()
        jsonPatient.put("appellation", model.appellation)
        jsonPatient.put("name", model.name)
        jsonPatient.put("email", model.email)
        jsonPatient.put("id_card", model.id_card)
        jsonPatient.put("phone", model.phone)
        jsonPatient.put("phone_code", model.phone_code)
        jsonPatient.put("is_other", model.is_other)
        // representation is added only when is_other equals 1. For any other value the key is left
        // out.
        if (model.is_other == 1) jsonPatient.put(
            "representation",
            model.representation
        )
        jsonPatient.put("repeat", model.repeat)
        jsonPatient.put("remark", model.remark)
        jsonPatient.put("choice", model.choice)
        jsonPatient.put("protocol_option", model.protocol_option)
        params.put("patient", jsonPatient)
        params.put("prepare_date", model.prepareDate)
        params.put("prepare_slot", model.prepareSlot)
        params.put("reserve_fee", model.reserve_fee)

        RetrofitManager.instance.request(params, RequestMethod.POST, observer)
    }

    /**
     * callback_url is the configured payment result URL with the order number appended directly:
     * for order "SN123" it is that base followed by "SN123". A null orderSn appends "null".
     */
    suspend fun fetchPayData(orderSn: String?, callback: BaseObserver<PayDataModel>?) {
        val params = RequestParams("payment")
        params.put("order_sn", orderSn)
        params.put("callback_url", AppUrls.Instance.paymentResultUrl + orderSn)

        RetrofitManager.instance.request(params, RequestMethod.POST, callback)
    }

    /**
     * Reads the payment outcome from payment/{orderSn}.
     */
    suspend fun fetchPaymentResult(orderSn: String?, callback: BaseObserver<PaymentResultModel>?) {
        val params = RequestParams()
        params.path = "payment/$orderSn"

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * GET on user/personal-info with no fields. The reply is decoded into PersonalInfoModel.
     */
    suspend fun fetchPersonalInfo(callback: BaseObserver<PersonalInfoModel>?) {
        val params = RequestParams()
        params.path = "user/personal-info"

        RetrofitManager.instance.request(params, RequestMethod.GET, callback)
    }

    /**
     * Uses PUT. likes travels as one string, and each other value is passed to put as given.
     */
    suspend fun updatePersonalInfo(
        partitionId: Int?,
        businessId: Int?,
        ageGroup: Int?,
        gender: Int?,
        likes: String?,
        callback: BaseObserver<String>?
    ) {
        val params = RequestParams()
        params.path = "user/personal-update"
        params.put("partition_id", partitionId)
        params.put("business_id", businessId)
        params.put("age_group", ageGroup)
        params.put("gender", gender)
        params.put("likes", likes)

        RetrofitManager.instance.request(params, RequestMethod.PUT, callback)
    }


    /**
     * Encodes the toggle as 1 for on and 2 for off. 2 is also the value UserSyncCallback stores
     * when the sync reply has no user.
     */
    fun updatePromoteAuth(enable: Boolean, callback: ApiCallback<WrapModel<String>>?): Disposable {
        val params = RequestParams()
        params.path = "user/config"
        params.put("promote_auth", if (enable) 1 else 2)

        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * Pairs the given device id with the current OneSignal player id. The callback is null, as in
     * submitTips, so no caller hears the outcome.
     */
    fun registerDevice(deviceId: String): Disposable {
        val params = RequestParams()
        params.path = "user/device"
        params.put("one_id", OneSignalHelper.instance.playerId)
        params.put("device_id", deviceId)

        return ApiRequests.subscribe<Any?>(RetrofitManager.instance.post(params), null)
    }

    fun submitFeedback(
        contact: String?,
        content: String?,
        doctorId: Int?,
        photoArray: JSONArray?,
        callback: ApiCallback<WrapModel<String>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "feedback"
        params.put("contact", contact)
        params.put("content", content)
        // doctor_id is sent only for a positive id. Null, 0 and negative ids omit the field.
        if (doctorId != null) {
            if (doctorId > 0) {
                params.put("doctor_id", doctorId)
            }
        }
        // Photo entries are joined with commas in array order, so ["a.jpg","b.jpg"] becomes
        // "a.jpg,b.jpg". An empty array still adds image_url, while a null array omits it.
        if (photoArray != null) {
            val builder = StringBuilder()
            val len = photoArray.length()
            (0 until len)
                .forEach { i: Int ->
                    if (i != 0) {
                        builder.append(",")
                    }
                    // Each element is appended through its string form, so a number or nested
                    // object is written as its text.
                    builder.append(photoArray[i])
                }
            params.put("image_url", builder.toString())
        }
        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * Cancels one order by order_sn via a suspend POST.
     */
    suspend fun cancelOrder(orderSn: String?, callback: BaseObserver<String>?) {
        val params = RequestParams("order/cancel")
        params.put("order_sn", orderSn)

        RetrofitManager.instance.request(params, RequestMethod.POST, callback)
    }

    /**
     * Marks one channel as top by POSTing channel_id. The reply is a Boolean.
     */
    fun setChannelTop(channelId: Int, callback: ApiCallback<WrapModel<Boolean>>?): Disposable {
        val params = RequestParams()
        params.path = "favor/channel-top"
        params.put("channel_id", channelId)
        return ApiRequests.subscribe(RetrofitManager.instance.post(params), callback)
    }

    /**
     * The channel id is used both in the path and as the value of the article_id field.
     */
    fun fetchLatestFavoriteArticle(
        channelId: Int,
        callback: ApiCallback<WrapModel<ArticleListItemModel>>?
    ): Disposable {
        val params = RequestParams()
        params.path = "favor/article-latest/$channelId"
        params.put("article_id", channelId)
        return ApiRequests.subscribe(RetrofitManager.instance.get(params), callback)
    }

    /**
     * Forwards onFinish, showError, onStart, onPrepare and onSuccess to the wrapped callback when
     * one is given, and touches no cache. onCustomFlag is not overridden, so ApiCallback's own
     * handling applies.
     */
    class SpecialtyCallback(val callback: ApiCallback<WrapModel<ListSpecialtyModel>>?) :
        ApiCallback<WrapModel<ListSpecialtyModel>>() {
        override fun onFinish() {
            callback?.onFinish()
        }

        override fun showError(msg: String?) {
            callback?.showError(msg)
        }

        override fun onStart() {
            callback?.onStart()
        }

        override fun onPrepare() {
            callback?.onPrepare()
        }

        override fun onSuccess(model: WrapModel<ListSpecialtyModel>?) {
            callback?.onSuccess(model)
        }
    }

    /**
     * Every store is written before the caller's onSuccess, so the caller can read them at once.
     * Any null part of the model is passed to its store as null.
     */
    class SearchOptionsResponseCallback(val callback: BaseObserver<SearchOptionListModel>) :
        BaseObserver<SearchOptionListModel>() {
        override fun onSuccess(model: SearchOptionListModel?) {
            // The areas list feeds two stores, AreaCache and AreaConfig.
            BuildingCache.saveBuildings(model?.buildings)
            SubjectConfig.saveSubjects(model?.specialties)
            AreaCache.setAreas(model?.areas)
            AreaConfig.saveAreas(model?.areas)
            InsuranceCache.insurances = model?.insurances
            PrivateHospitalCache.savePrivateHospitals(model?.privateHospital)
            MedicalCenterCache.saveMedicalCenters(model?.medicalCenter)
            ShopTypeCache.setShopTypes(model?.merchantCate)
            callback.onSuccess(model)
        }

        /**
         * Failures go straight to the caller, and none of the stores are touched.
         */
        override fun onFailure(code: Int, msg: String?) {
            callback.onFailure(code, msg)
        }

        override fun onNetworkError() {
            // The base handling runs first, then the caller's onNetworkError.
            super.onNetworkError()
            callback.onNetworkError()
        }
    }

    /**
     * Rx counterpart of SearchOptionsResponseCallback. It reads the same fields from model.data
     * and forwards onFinish, showError, onStart and onPrepare when a callback is present.
     */
    class SearchOptionsCallback(val callback: ApiCallback<WrapModel<SearchOptionListModel>>?) :
        ApiCallback<WrapModel<SearchOptionListModel>>() {
        override fun onFinish() {
            callback?.onFinish()
        }

        override fun showError(msg: String?) {
            callback?.showError(msg)
        }

        override fun onStart() {
            callback?.onStart()
        }

        override fun onPrepare() {
            callback?.onPrepare()
        }

        override fun onSuccess(model: WrapModel<SearchOptionListModel>?) {
            // All eight writes happen before the optional caller callback is notified. A missing
            // data object passes null to every store.
            BuildingCache.saveBuildings(model?.data?.buildings)
            SubjectConfig.saveSubjects(model?.data?.specialties)
            AreaCache.setAreas(model?.data?.areas)
            AreaConfig.saveAreas(model?.data?.areas)
            InsuranceCache.insurances = model?.data?.insurances
            PrivateHospitalCache.savePrivateHospitals(model?.data?.privateHospital)
            MedicalCenterCache.saveMedicalCenters(model?.data?.medicalCenter)
            ShopTypeCache.setShopTypes(model?.data?.merchantCate)

            callback?.onSuccess(model)
        }
    }

    /**
     * Has no caller to notify. A successful reply only replaces the interests held by
     * UserInterestConfig, including when the list is null.
     */
    class UserInterestCallback : BaseObserver<List<UserInterestItemModel>>() {
        override fun onSuccess(model: List<UserInterestItemModel>?) {
            UserInterestConfig.saveUserInterests(model)
        }

        // Failures are ignored.
        override fun onFailure(code: Int, msg: String?) {

        }
    }

}
