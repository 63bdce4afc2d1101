/*
 * Reacts to push notifications as they arrive. When payload.additionalData.type equals 8, it posts
 * the refresh-order event through the shared EventHelper so listeners elsewhere can reload order
 * data. Every other notification is only logged.
 */
package com.selrazo.eceasy.onesignal

import com.selrazo.eceasy.config.AppUrls
import com.library.base.app.EventHelper
import com.library.base.utils.Logger
import com.onesignal.OSNotification
import com.onesignal.OneSignal

class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {
    override fun notificationReceived(notification: OSNotification?) {
        val jsonObject = notification?.toJSONObject()
        Logger.json("OneSignal notification ReceivedHandler ",jsonObject)

        jsonObject?.let {
            try{
                val payload = jsonObject.getJSONObject("payload")
                payload?.let {
                    val additionData  = payload.getJSONObject("additionalData")
                    additionData?.let {
                        val type  = additionData.optInt("type",-1)
                        // Only type 8 triggers the event. A missing type reads as -1 and is
                        // ignored.
                        if(type == 8){
                            val eventHelper = EventHelper.instance
                            eventHelper.post(eventHelper.createEventBundle(AppUrls.refreshOrderEvent))
                        }
                    }
                }
            }catch (e:Exception){
                // Parse failures are printed and swallowed, so the notification is simply not
                // acted on.
                e.printStackTrace()
            }
        }
    }
}
