package com.library.base.app

import android.content.Context
import android.os.Bundle
import org.greenrobot.eventbus.EventBus

/**
 * EventBus 事件处理辅助类
 */
object EventHelper {

  @JvmField val instance = this

  /**
   * 事件类型的key
   */
  val eventTypeKey = "intent_key_event_type"

  /**
   * 创建事件 Bundle
   * @param eventType 事件类型
   */
  fun createEventBundle(eventType: String): Bundle {
    // The event type is stored under eventTypeKey. CommonActivity.onEventMainThread reads it back
    // with the same key.
    val bundle = Bundle()
    bundle.putString(eventTypeKey, eventType)
    return bundle
  }

  /**
   * 发送包含事件类型及参数的事件
   * @param bundle 包含事件类型的参数 bundle
   */
  fun post(bundle: Bundle) {
    // Every registered subscriber that takes a Bundle receives every posted bundle. Each one tells
    // events apart by the type string.
    EventBus.getDefault().post(bundle)
  }

  /**
   * 注册 EventBus 用于接收事件
   * @param context 观察者上下文
   */
  fun register(context: Context) {
    // EventBus throws if the object has no @Subscribe method or is already registered.
    EventBus.getDefault().register(context)
  }

  /**
   * 注册 EventBus 用于接收事件
   * @param obj 观察者上下文
   */
  fun register(obj: Any) {
    EventBus.getDefault().register(obj)
  }

  /**
   * 取消注册 EventBus
   * @param context 观察者上下文
   */
  fun unregister(context: Context) {
    EventBus.getDefault().unregister(context)
  }

  /**
   * 取消注册 EventBus
   * @param obj 观察者上下文
   */
  fun unregister(obj: Any) {
    EventBus.getDefault().unregister(obj)
  }
}
