/*
 * Turns clicks on one view into an Observable. Each subscription sets its own Listener as the
 * view's click listener, and that Listener is also the subscription's disposable. The subscription
 * must be made on the main thread.
 */
package com.library.base.utils.click

import android.view.View
import io.reactivex.rxjava3.android.MainThreadDisposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/**
 * Emits one item per click of [view]; disposing removes the click listener.
 */
class ViewClickObservable(private val view: View) : Observable<Any>() {

  override fun subscribeActual(observer: Observer<in Any>) {
    // Throws when called off the main thread, since view listeners are only touched there.
    MainThreadDisposable.verifyMainThread()
    val listener = Listener(view, observer)
    observer.onSubscribe(listener)
    view.setOnClickListener(listener)
  }

  private class Listener(private val view: View, private val observer: Observer<in Any>) :
    MainThreadDisposable(), View.OnClickListener {
    override fun onClick(v: View) {
      // A click that arrives after dispose emits nothing.
      if (!isDisposed) observer.onNext(Unit)
    }

    /**
     * Runs on the main thread when the subscription is disposed.
     */
    override fun onDispose() = view.setOnClickListener(null)
  }
}
