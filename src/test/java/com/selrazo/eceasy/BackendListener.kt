package com.selrazo.eceasy

import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import stubs.backend.BackendServer

/**
 * Starts the backend stand-in once per test JVM, before any Robolectric sandbox, and points the app's hosts at it
 * (the settings eceasy.api.url / eceasy.h5.url). Registered with surefire; the start calls [start] itself.
 */
class BackendListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        start()
    }

    companion object {
        /** The running server (kept in the JVM's properties, so every sandbox finds the same one). */
        @JvmStatic
        fun start(): Any = System.getProperties().getOrPut("eceasy.backend") {
            BackendServer.start(0).also {
                System.setProperty("eceasy.api.url", it.apiUrl())
                System.setProperty("eceasy.h5.url", it.h5Url())
            }
        }
    }
}
