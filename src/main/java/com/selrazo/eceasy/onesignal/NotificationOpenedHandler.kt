/*
 * Routes the user when they tap a push notification. It reads the type, param and param_name
 * fields from notification.payload.additionalData and hands them to PageRouter. It falls back to
 * opening the main activity when a JSON level is missing, when type is absent, or when anything
 * throws.
 */
package com.selrazo.eceasy.onesignal

import android.content.Context
import com.selrazo.eceasy.config.PageRouter
import com.selrazo.eceasy.ui.main.MainActivity
import com.library.base.utils.Logger
import com.onesignal.OneSignal
import com.onesignal.OSNotificationOpenResult

class NotificationOpenedHandler(private val context: Context) : OneSignal.NotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenResult?) {
        val jsonObject = result?.toJSONObject()
        Logger.json("OneSignal notification Opened ",jsonObject)
        try{
            val notification = jsonObject?.getJSONObject("notification")
            if(notification == null) {
                openMainActivity()
                return
            }
            val payload = notification.getJSONObject("payload")
            if(payload == null){
                openMainActivity()
                return
            }
            val additionData  = payload.getJSONObject("additionalData")
            if(additionData == null){
                openMainActivity()
                return
            }
            // A missing type yields -1, which means no route. When param and param_name are
            // absent, optString gives empty strings.
            val type  = additionData.optInt("type",-1)
            val param = additionData.optString("param")
            val param_name = additionData.optString("param_name")
            if(type == -1){
                openMainActivity()
                return
            }

            PageRouter.routePage(context,type,param,param_name,isFinishSelf = true)

        }catch (e:Exception){
            e.printStackTrace()
            openMainActivity()
        }

    }

    /**
     * Fallback target for every failed path above: it launches the main activity at index 0.
     */
    fun openMainActivity(fromNotification: Boolean = false){
        MainActivity.Launcher.startWithIndex(context,0,true)
    }
}
