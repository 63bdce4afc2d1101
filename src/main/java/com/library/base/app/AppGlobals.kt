/*
 * Keeps the Application and two service URLs, and routes every resource lookup through that
 * Application. init must run first, because getColor, getDrawable and getString read the lateinit
 * context and throw before it is set. Both URLs are read once from the same system property when
 * the object loads, falling back to a built-in default.
 */
package com.library.base.app

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.library.base.utils.ManagerHolder
import com.library.base.utils.ToastUtils

/**
 * @Description : 应用全局资源
 */
object AppGlobals {

  /*------------------------------------------常用的属性文件----------------------------------------------*/

  /**
   * ### 应用上下文
   */
  @JvmStatic lateinit var context: Application

  /**
   * Exposes the object itself as a static field, so Java callers can write AppGlobals.instance.
   */
  @JvmField val instance = this

  /**
   * ### 服务地址
   */
  val baseUrl: String = System.getProperty("eceasy.api.url", "https://api.example/v1/")

  /**
   * ### 接口服务地址
   */
  val apiUrl: String = System.getProperty("eceasy.api.url", "https://api.example/v1/")

  /*----------------------------------------获取应用环境资源-------------------------------------------*/

  /**
   * ### 获取色值
   */
  fun getColor(res: Int): Int = ContextCompat.getColor(context, res)

  /**
   * ### 获取图形资源
   */
  fun getDrawable(res: Int): Drawable? = ContextCompat.getDrawable(context, res)

  /**
   * ### 获取字符串
   */
  fun getString(res: Int): String = context.getString(res)

  /*----------------------------------------Application 初始化--------------------------------------*/

  /**
   * ### Application 上下文赋值
   * @param context 上下文
   */
  fun init(context: Application) {
    // Set before the two initializers run, so the context is already available to any later call.
    this.context = context
    ToastUtils.init()
    ManagerHolder.getInstance().init()
  }

}
