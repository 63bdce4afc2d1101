/*
 * Singleton wrapper around the OneSignal SDK. initOneSignal wires the received and opened
 * handlers, loads the player id, and registers a subscription observer that reports subscription
 * changes to analytics. playerId is read lazily from the SDK's subscription state. The tag helpers
 * set or delete one fixed tag key.
 */
package com.selrazo.eceasy.onesignal

import android.content.Context
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.onesignal.OneSignal
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OSSubscriptionStateChanges

object OneSignalHelper {
    @JvmField val instance = this
    /**
     * Each read while the value is null queries the SDK again, so it stays null until OneSignal
     * reports a user id.
     */
    var playerId: String? = null
        get() {
            if (field == null) loadPlayerId()
            return field
        }
        private set

    private fun loadPlayerId(){
        val deviceState = OneSignal.getPermissionSubscriptionState()
        deviceState?.getSubscriptionStatus()?.let {
            playerId = it.getUserId()
            it.getPushToken()
        }
    }

    fun setLogTag(){
        OneSignal.deleteTag("SelraZo")
    }

    fun initOneSignal(context: Context){
        OneSignal
            .startInit(context)
            .setNotificationReceivedHandler(NotificationReceivedHandler())
            .setNotificationOpenedHandler(NotificationOpenedHandler(context))
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .init()
        loadPlayerId()
        // Reports each change of the subscribed flag to analytics as an old/new pair.
        OneSignal.addSubscriptionObserver(object :OSSubscriptionObserver{
            override fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges?) {
                stateChanges?.let {
                    AnalyticsTracker.instance.trackSubscriptionChanged(it.getFrom().getSubscribed(),it.getTo().getSubscribed())
                }
            }
        })
    }

    fun sendTag(vending_seq:String){
        // The key is always the literal "SelraZo", the same string used in setLogTag.
        OneSignal.sendTag("SelraZo",vending_seq)
    }


}
