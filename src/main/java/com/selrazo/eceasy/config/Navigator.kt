/*
 * Turns a numeric target type plus up to three string arguments into a screen launch. navigate
 * picks the destination by type and passes value and second as ids or titles; an unknown type
 * shows the no_function_now toast, and a null type does nothing. Any exception is caught and
 * dropped, such as a non-numeric value for types 5, 6, 8 or 13. openMainTab posts an event to a
 * MainActivity that is already on top, or otherwise starts MainActivity at the requested tab.
 */
package com.selrazo.eceasy.config

import android.content.Context
import com.selrazo.eceasy.R
import com.selrazo.eceasy.ui.articlecategory.ArticleCategorySecondActivity
import com.selrazo.eceasy.ui.articlecategory.ArticleCategoryThirdActivity
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.shop.AllShopsTypeActivity
import com.selrazo.eceasy.ui.shop.SpecialShopTypeActivity
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.selrazo.eceasy.ui.subject.AllSubjectsActivity
import com.selrazo.eceasy.ui.subject.SubjectsActivity
import com.selrazo.eceasy.ui.web.WebActivity
import com.library.base.app.ActivityFilter
import com.library.base.app.EventHelper
import com.library.base.utils.ToastUtils

object Navigator {
    val Instance get() = this

    fun navigate(mContext: Context, type: Int?, value: String?, second: String?, third: String?) {
        type ?: return
        try {
            when (type) {
                // 外链
                1 -> WebActivity.open(
                        mContext, value,
                        showLocalTitleStr = true
                    )

                // 医生详情
                2 -> DoctorDetailActivity.launch(
                    mContext, value, second
                )

                // 专科
                3 -> SubjectsActivity.launch(
                    mContext, value, second
                )

                // 专科列表
                4 -> AllSubjectsActivity.launch(mContext, adContentId = third ?: "")

                // 文章详情
                5 -> ArticleDetailActivity.start(mContext, value?.toInt() ?: 0, -1)

                // 二级分类
                6 -> ArticleCategorySecondActivity.start(mContext, value?.toInt() ?: 0, second)

                // 三级分类
                8 -> ArticleCategoryThirdActivity.start(mContext, value?.toInt() ?: 0, second)

                // Types 10 and 11 switch MainActivity to tabs 1 and 3.
                10 -> openMainTab(mContext, 1)

                11 -> openMainTab(mContext, 3)

                // 免费预约
                12 -> WebActivity.open(
                    mContext, value, mContext.getString(R.string.title_free_appointment),
                    showLocalTitleStr = true,
                    showCloseIcon = true, isInterceptorBack = true
                )

                // The target id is stored before the switch to tab 3; a null value stores -1, and
                // a non-numeric one throws, so the tab never opens.
                13 -> {
                    DeepLinkHandler.pendingTargetId = value?.toInt() ?: -1
                    openMainTab(mContext, 3)
                }

                // 店铺详情
                14 -> ShopDetailActivity.open(
                    mContext, value, second
                )

            // 店铺分类
                15 -> SpecialShopTypeActivity.start(
                    mContext, value, second
                )

                // 店铺列表
                16 -> AllShopsTypeActivity.start(mContext)

                else -> ToastUtils.showToastMessage(mContext.getString(R.string.no_function_now))
            }
        } catch (e: Exception) {

        }
    }

    fun openMainTab(mContext: Context, tabIndex: Int) {
        val top = ActivityFilter.getInstance().currentActivity
        // Matches the exact class, so a MainActivity subclass on top goes to startWithIndex. When
        // MainActivity is on top, the tab is sent in an event bundle instead of starting a new
        // activity.
        if (top?.javaClass == MainActivity::class.java) {
            EventHelper.instance.createEventBundle(AppUrls.checkIndexEvent).apply {
                putInt(AppUrls.indexEvent, tabIndex)
                EventHelper.instance.post(this)
            }
        } else {
            MainActivity.startWithIndex(mContext, tabIndex)
        }
    }
}
