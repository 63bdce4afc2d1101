package com.library.base.base

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * @Description : MVP 中的 Presenter 基类
 */
open class BasePresenter<V : LoadingView>{

  /*******************************************************************************************************
   *                                                   常用属性                                           *
   *******************************************************************************************************/

  /**
   * ### 绑定的视图
   */
  var view: V? = null
    @JvmName("viewRef") get
    private set

  /**
   * ### 绑定的视图 (the same one, read by InstanceRegistry)
   */
  val view2: V? get() = view

  /**
   * ### 绑定的订阅集合
   */
  private var disposables: CompositeDisposable? = null

  /*******************************************************************************************************
   *                                                   公共方法                                           *
   *******************************************************************************************************/

  /**
   * ### 添加到订阅集合中
   */
  fun addDisposable(d: Disposable?) {
    // The composite is created on first use. A null disposable is ignored.
    if (disposables == null) disposables = CompositeDisposable()
    d?.run { disposables?.run { add(d) } }
  }

  /**
   * ### 添加观察的视图
   * @param view 添加到 presenter 的 Activity 视图
   */
  open fun attachView(view: V) {
    // A new view replaces any view attached earlier.
    this.view = view
  }

  /**
   * ### 解除与 Activity 的依赖
   */
  open fun detachView() {
    // After this, getView returns null and isViewAttached is false.
    view?.run { view = null }
    disposables?.run {
      // A disposed CompositeDisposable disposes anything added later right away. Subscriptions
      // added after detachView never stay active.
      dispose()
      clear()
    }
  }

  /**
   * ### 获取与 presenter 关联的 View
   */
  fun getView(): V? = view

  /**
   * ### 判断是否与 Activity 建立依赖
   */
  val isViewAttached: Boolean get() = view != null

}
