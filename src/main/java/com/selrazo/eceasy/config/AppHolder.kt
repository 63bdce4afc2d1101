/*
 * Gives access to the App instance from App.getApp(), by property or getter.
 */
package com.selrazo.eceasy.config

import com.selrazo.eceasy.App

object AppHolder {
    val app: App
        get() = App.getApp()

    fun getApplication(): App = app
}
