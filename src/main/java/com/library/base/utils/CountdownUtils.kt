/*
 * Timer helpers built on RxJava interval: countdown emits a descending count on the main thread
 * and then signals the end, and runEvery repeats an action. Both return a Disposable the caller
 * must keep to stop them early.
 */
package com.library.base.utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.observers.DisposableObserver
import java.util.concurrent.TimeUnit

object CountdownUtils {

    @JvmField val instance = this
    /**
     * 倒计时计数
     *每隔1秒发送一次事件
     */
    fun countdown(time: Int,onTick: ((Int) -> Unit)? = null,timeOver: () -> Unit): Disposable {
        // The first tick comes at once, map subtracts the tick number from time, and take keeps
        // time + 1 values. For time = 3, onTick sees 3, 2, 1, 0 and then timeOver runs. time = 0
        // gives a single tick, and a negative time makes take throw.
        val observer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .doOnNext {  }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                time - it.toInt()
            }
            .take((time + 1).toLong())
            .doOnSubscribe {  }
            .subscribeWith(object: DisposableObserver<Int>(){
                override fun onNext(t: Int) {
                    onTick?.invoke(t)
                }

                override fun onComplete() {
                    timeOver.invoke()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })

        return observer
    }

    /**
     * 每隔 [seconds] 秒在主线程执行一次 [action], the first run one interval from now. Dispose the
     * result to stop.
     */
    fun runEvery(seconds: Long, action: () -> Unit): Disposable =
        Observable.interval(seconds, seconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { action() }
}
