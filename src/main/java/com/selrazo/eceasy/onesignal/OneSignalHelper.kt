package com.selrazo.eceasy.onesignal

import android.content.Context
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.onesignal.OneSignal
import com.onesignal.x0
import com.onesignal.y0

object OneSignalHelper {
    /**
     * Stays null until loadPlayerId finds a value; getPlayerId retries the load on every call
     * while it is still null.
     */
    private var playerId: String? = null

    private fun loadPlayerId(){
        val deviceState = OneSignal.h0()
        deviceState?.a()?.let {
            playerId = it.g()
            it.d()
        }
    }

    fun setLogTag(){
        OneSignal.E("SelraZo")
    }

    fun getPlayerId():String?{
        // Loads lazily, so a value that was not yet available at init time can be picked up later.
        if(playerId == null) loadPlayerId()
        return playerId
    }

    fun initOneSignal(context: Context){
        OneSignal
            .x1(context)
            .d(NotificationReceivedHandler())
            .c(NotificationOpenedHandler(context))
            .a(OneSignal.OSInFocusDisplayOption.Notification)
            .b()
        loadPlayerId()
        // Every subscription change goes to analytics; a null stateChanges is dropped.
        OneSignal.y(object :x0{
            override fun onOSSubscriptionChanged(stateChanges: y0?) {
                stateChanges?.let {
                    AnalyticsTracker.instance.trackSubscriptionChanged(it.a().f(),it.b().f())
                }
            }
        })
    }

    fun sendTag(vending_seq:String){
        // The key is always the literal "SelraZo", the same string used in setLogTag.
        OneSignal.n1("SelraZo",vending_seq)
    }


}
