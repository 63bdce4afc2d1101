/*
 * Wraps the view in ViewClickObservable and, through throttleFirst, runs the action only for the
 * first event in each 500 ms window.
 */
package com.library.base.utils.click

import android.view.View
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit

object ClickDebouncer {
    fun setDebouncedClickListener(view: View, action: (() -> Unit)?) {
        ViewClickObservable(view)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(Consumer<Any> {
                action?.invoke()
            })
    }
}
