/*
 * Maps a numeric page type plus a string parameter and sign onto an activity launch, passing
 * isFinishSelf to most targets. Failures, including a non-numeric parameter for type 7, are caught
 * and printed, so nothing opens.
 */
package com.selrazo.eceasy.config

import android.content.Context
import com.selrazo.eceasy.ui.articlecategory.ArticleDetailActivity
import com.selrazo.eceasy.ui.book.BookOrderDetailActivity
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.ui.shop.AllShopsTypeActivity
import com.selrazo.eceasy.ui.shop.SpecialShopTypeActivity
import com.selrazo.eceasy.ui.shop.detail.ShopDetailActivity
import com.selrazo.eceasy.ui.subject.AllSubjectsActivity
import com.selrazo.eceasy.ui.subject.SubjectsActivity
import com.selrazo.eceasy.ui.user.UserEditInfoActivity
import com.selrazo.eceasy.ui.web.WebActivity
import com.library.base.app.ActivityFilter

object PageRouter {

    /**
     * 统一页面路由跳转
     * @param mContext     上下文
     * @param cType       页面类型ID
     * @param cParam      参数字段
     * @param sign        标识
     * @param isFinishSelf 是否关闭当前页面
     */
    fun routePage(mContext: Context, cType: Int?, cParam: String?, sign: String?, isFinishSelf: Boolean) {
        try {
            when (cType) {
                // Types 1 and 10 open WebActivity without isFinishSelf, each with its own set of
                // flags.
                1 -> WebActivity.open(mContext, cParam, sign, false, true)
                2 -> DoctorDetailActivity.launch(mContext, cParam, sign, isFinishSelf)
                3 -> AllSubjectsActivity.launch(mContext, isFinishSelf)
                4 -> SubjectsActivity.launch(mContext, cParam, sign, isFinishSelf)
                // Types 5 and 6 both open MainActivity, on tabs 0 and 3.
                5 -> MainActivity.startWithIndex(mContext, 0, isFinishSelf)
                6 -> MainActivity.startWithIndex(mContext, 3, isFinishSelf)
                7 -> ArticleDetailActivity.start(
                    mContext, cParam?.toInt() ?: 0, -1, null, null, null,
                    isFinishSelf
                )
                // Types 8 and 9 lead to the same order detail screen.
                8 -> BookOrderDetailActivity.start(mContext, cParam, isFinishSelf)
                9 -> BookOrderDetailActivity.start(mContext, cParam, isFinishSelf)
                10 -> WebActivity.open(mContext, cParam, sign, true, false, true, false, true)
                11 -> UserEditInfoActivity.start(mContext, isFinishSelf)
                12 -> ShopDetailActivity.open(mContext, cParam, sign, isFinishSelf)
                13 -> SpecialShopTypeActivity.start(mContext, cParam, sign, isFinishSelf)
                14 -> AllShopsTypeActivity.start(mContext, isFinishSelf)
                else -> {
                    // 默认回到主页
                    if (isFinishSelf && !ActivityFilter.getInstance().hasActivity(MainActivity::class.java)) {
                        MainActivity.startWithIndex(mContext, 0, isFinishSelf)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
