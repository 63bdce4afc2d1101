package com.selrazo.eceasy.config

import com.selrazo.eceasy.App

object AppHolder {
    val app: App
        get() = App.instance
}
