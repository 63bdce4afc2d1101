package com.library.base.utils.click

import android.view.View
import f.a.a.c.g_2
import java.util.concurrent.TimeUnit

object ClickDebouncer {
    /**
     * Clicks are passed through v with a 500 ms interval. A null action does nothing.
     */
    fun setDebouncedClickListener(view: View, action: (() -> Unit)?) {
        ViewClickObservable(view)
            .v(500, TimeUnit.MILLISECONDS)
            .p(g_2<Any> {
                action?.invoke()
            })
    }
}
