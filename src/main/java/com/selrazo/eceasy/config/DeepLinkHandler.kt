/*
 * Turns Branch link parameters into navigation. handleLinkProperties picks the parameter object
 * and may bring up MainActivity first. It then reports the link fields to AnalyticsTracker and
 * opens the screen chosen by the numeric "type". extractParam lets the type and its fields sit
 * either at the top level or inside a nested "param" object. openMainTab and the type 5 branch
 * share pendingTargetId, the id MainActivity is to act on after a tab switch, and a bad link only
 * prints a stack trace, since everything runs inside one catch.
 */
package com.selrazo.eceasy.config

import android.content.Context
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.ui.articlecategory.ArticleCategorySecondActivity
import com.selrazo.eceasy.ui.articlecategory.ArticleCategoryThirdActivity
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.ui.collection.MyCollectionActivity
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.feedback.FeedbackActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.selrazo.eceasy.ui.subject.SubjectsActivity
import com.selrazo.eceasy.ui.web.WebActivity
import com.selrazo.eceasy.util.AccountStore
import com.library.base.app.ActivityFilter
import com.library.base.app.EventHelper
import com.library.base.utils.Logger
import io.branch.referral.Branch
import org.json.JSONObject

/**
 * Branch.io 深度链接统一处理
 */
object DeepLinkHandler {

    // 跳转 MainActivity 时携带的目标ID，默认 -1
    var pendingTargetId: Int = -1

    /**
     * 处理 Branch.io 深度链接
     * @param mContext 上下文
     * @param data    链接参数，为空时读取 latestReferringParams
     * @param openMain 是否先打开 MainActivity
     */
    fun handleLinkProperties(mContext: Context, data: JSONObject?, openMain: Boolean = true) {
        Logger.json("BranchIO linkProperties", data)
        println("BranchIO linkProperties = $data ")
        try {
            var params = data
            // Without data, the latest referring params drive navigation only on a first session;
            // otherwise params stays null, so only a type 12 share_from is stored and no tracking
            // or navigation follows.
            if (data == null) {
                // data 为空时尝试获取 latestReferringParams
                val branch = Branch.getInstance(mContext)
                val latestParams = branch.getLatestReferringParams()
                println("BranchIO latestReferringParams = $latestParams ")
                if (latestParams != null) {
                    if (!latestParams.optBoolean("+is_first_session")) {
                        val jsonObject = extractParam(latestParams)
                        if (jsonObject != null && jsonObject.optInt("type") == 12) {
                            // This is the same share_from storage as the type 12 branch below,
                            // done here because this link is not navigated.
                            val shareFrom = jsonObject.optString("share_from")
                            AccountStore.putMerchantString("sp_key_share_from", shareFrom)
                        }
                    } else {
                        // 仅首次会话时继续使用 latestReferringParams 跳转
                        params = latestParams
                    }
                }
            }
            // optLong yields 0 when "~id" is absent; the result is null only when params is null.
            val branchId = params?.optLong("~id")

            if (openMain) {
                // Index -1 posts no tab event when MainActivity is already open, and the call also
                // resets pendingTargetId to -1, which is why the type 5 branch assigns it only
                // afterwards.
                openMainTab(mContext, -1)
            }

            // 埋点
            if (params != null) {
                AnalyticsTracker.trackBranchLink(
                    params.optString("~referring_link"),
                    params.optString("\$deeplink_path"),
                    params.optString("~channel"),
                    params.optString("~feature"),
                    params.optString("~tags"),
                    params.optString("~keywords"),
                    params.optString("~campaign")
                )
            }

            // Example: {"type":0,"param":{"type":2,"code":"abc"}} resolves to the nested object
            // and opens DoctorDetailActivity with code "abc"; a missing type reads as 0, and
            // unmatched types open nothing.
            val jsonObject = extractParam(params)
            if (jsonObject != null) {
                when (jsonObject.optInt("type")) {
                    1 -> {
                        ArticleDetailActivity.start(
                            mContext,
                            jsonObject.optInt("article_id"),
                            jsonObject.optInt("channel_id", -1),
                            ArticleLevel.HOME.parse(jsonObject.optInt("channel_level")),
                            jsonObject.optString("name"),
                            null,
                            false,
                            true,
                            null,
                            jsonObject.optString("article_title"),
                            branchId
                        )
                    }
                    2 -> {
                        DoctorDetailActivity.launch(mContext, jsonObject.optString("code"), null)
                    }
                    3 -> {
                        MainActivity.startWithIndex(mContext, 0)
                    }
                    4 -> {
                        MainActivity.startWithIndex(mContext, 1)
                    }
                    5 -> {
                        // Assigned after openMainTab ran above, so the id is still set when tab 3
                        // opens.
                        pendingTargetId = jsonObject.optInt("id")
                        MainActivity.startWithIndex(mContext, 3)
                    }
                    6 -> {
                        SubjectsActivity.launch(mContext, jsonObject.optString("id"), null)
                    }
                    7 -> {
                        FeedbackActivity.start(mContext)
                    }
                    8 -> {
                        WebActivity.open(mContext, jsonObject.optString("url"), null, false, true)
                    }
                    9 -> {
                        ArticleCategorySecondActivity.start(mContext, jsonObject.optInt("id"), null)
                    }
                    10 -> {
                        ArticleCategoryThirdActivity.start(mContext, jsonObject.optInt("id"), null)
                    }
                    11 -> {
                        MyCollectionActivity.start(mContext)
                    }
                    12 -> {
                        // Type 12 only records share_from in AccountStore and opens no screen.
                        val shareFrom = jsonObject.optString("share_from")
                        AccountStore.putMerchantString("sp_key_share_from", shareFrom)
                    }
                    13 -> {
                        ShopDetailActivity.open(mContext, jsonObject.optString("biz_id"), null)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 跳到 MainActivity 指定 Tab
     * @param mContext 上下文
     * @param index Tab 索引
     * @param targetId 可选的目标ID，用于跳转后的操作
     */
    fun openMainTab(mContext: Context, index: Int, targetId: Int = -1) {
        // Every call overwrites the pending id, with -1 as the default.
        pendingTargetId = targetId
        // A running MainActivity gets the tab change as an EventHelper bundle under
        // AppUrls.checkIndexEvent instead of being launched again; a negative index sends nothing.
        if (ActivityFilter.getInstance().hasActivity(MainActivity::class.java)) {
            if (index >= 0) {
                val event = EventHelper.createEventBundle(AppUrls.checkIndexEvent)
                event.putInt(AppUrls.indexEvent, index)
                EventHelper.post(event)
            }
        } else {
            // The index is passed on here even when it is negative.
            MainActivity.startWithIndex(mContext, index)
        }
    }

    /**
     * type 大于 0 时直接返回参数本身，否则取其中的 param 字段
     */
    private fun extractParam(params: JSONObject?): JSONObject? {
        // A null params, or a missing or non-positive type, gives 0, so the nested "param" object,
        // or null, is returned.
        val clickedLabel = params?.optInt("type") ?: 0
        if (clickedLabel > 0) {
            return params
        }
        return params?.optJSONObject("param")
    }
}
