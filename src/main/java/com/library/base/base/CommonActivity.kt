/*
 * Base activity that gives every subclass a fixed startup order and shared behaviour. onCreate
 * first registers the activity with ActivityFilter, EventBus and the swipe-back helper, then
 * clears leftover fragments. It then calls the subclass hooks in turn: initSettings, initObjects,
 * setContentView(getLayoutId()), initViews, initListeners, initData. EventBus Bundles arrive in
 * onEventMainThread and go to onEventReceived with their type. The class also keeps one loading
 * dialog, hides the soft keyboard on touches outside a focused EditText, and switches fragments by
 * hiding them all and then showing or adding one.
 */
package com.library.base.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.library.base.R
import com.library.base.app.ActivityFilter
import com.library.base.app.EventHelper
import com.library.base.app.ImmersionHelper
import com.library.base.dialog.LoadingDialog
import com.library.base.utils.KeyboardUtils
import com.library.base.utils.ScreenAdapter
import me.imid.swipebacklayout.lib.SwipeBackLayout
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper
import org.greenrobot.eventbus.Subscribe

/**
 * @Description : Activity 基类
 */
abstract class CommonActivity : AppCompatActivity() {

  /*******************************************************************************************************
   *                                                  常用的属性文件                                      *
   *******************************************************************************************************/

  /**
   * ### 当前 Activity 上下文
   */
  protected lateinit var mContext: CommonActivity

  /**
   * ### 用于支持侧滑返回
   */
  private lateinit var mHelper: SwipeBackActivityHelper

  /**
   * ### 网络请求等耗时操作的加载对话框
   */
  private var loadingDialog: LoadingDialog? = null

  /**
   * ### 当前显示的Fragment
   */
  private var currentFragment: Fragment? = null

  /**
   * ### Activity 中 Fragment 的父控件id
   */
  @IdRes
  protected var containerId: Int = 1

  /*******************************************************************************************************
   *                                                   常用方法实现                                       *
   *******************************************************************************************************/

  /**
   * ### 显示加载对话框
   */
  fun showLoadingDialog(text: String? = null, cancelable: Boolean = true) {
    // The dialog is built only on the first call, so the text and cancelable values passed to
    // later calls are ignored.
    if (loadingDialog == null) {
      loadingDialog = LoadingDialog(mContext, R.style.dialog_transparent).setLoadingText(text, cancelable)
    }
    loadingDialog?.show()
  }


  /**
   * ### 是否点在输入框之外
   */
  fun isTouchOutside(view: View?, event: MotionEvent): Boolean {
    // Returns true only when the view is an EditText and the touch falls outside its rectangle.
    // For null or any other view it returns false, so the keyboard is left alone.
    if (view != null && view is EditText) {
      val widthSize: Int
      val heightSize: Int
      //获取输入框当前的location位置
      val leftTop = intArrayOf(0, 0)
      // Fills the array with the view's top-left corner in window coordinates, so it can be
      // compared with the event's x and y.
      view.getLocationInWindow(leftTop)
      val left: Int = leftTop[0]
      val top: Int = leftTop[1]
      //这里的height和width，随着输入框固定的宽高的变化而变化
      heightSize = view.getHeight() + top
      widthSize = view.getWidth() + left
      // The bounds are strict. For example, with left 100 and width 200 a touch counts as inside
      // only for 100 < x < 300, so x = 100 is outside.
      return !(event.x > left && event.x < widthSize && event.y > top && event.y < heightSize)
    }
    return false
  }

  /**
   * ### 移除所有Fragment
   */
  fun removeAllFragments() {
    // Removes every fragment the manager holds in one transaction. Any exception is printed and
    // swallowed, so onCreate carries on.
    try {
      val manager = supportFragmentManager ?: return
      val transaction = manager.beginTransaction()
      val fragmentList = manager.getFragments()
      if (fragmentList != null && fragmentList.size > 0) {
        for (fragment in fragmentList) {
          transaction.remove(fragment)
        }
      }
      // Commits even when the list was empty, giving an empty transaction.
      transaction.commit()
    } catch (exception: Exception) {
      exception.printStackTrace()
    }
  }

  /**
   * ### 自定义初始化方法，当子类需要自定义 Activity 设置的时候，需要重写此方法
   */
  open fun initSettings() {}

  /**
   * ### 设置侧滑返回是否可用
   */
  open fun setSwipeBackEnabled(enabled: Boolean) {
    getSwipeBackLayout().setEnableGesture(enabled)
  }

  /*******************************************************************************************************
   *                                                   系统方法实现                                       *
   *******************************************************************************************************/

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // Only ACTION_DOWN is checked, so each gesture tries to hide the keyboard at most once. The
    // event is then always passed to super, so the touch still reaches its target.
    if (isHideKeyboardOnTouch()) {
      if (ev.action == MotionEvent.ACTION_DOWN) {
        val view = currentFocus
        try {
          if (isTouchOutside(view, ev)) {
            //输入法隐藏
            val inputService = getSystemService(INPUT_METHOD_SERVICE)
            if (inputService != null) {
              (inputService as InputMethodManager).hideSoftInputFromWindow(view?.windowToken, 0)
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
    return super.dispatchTouchEvent(ev)
  }

  /**
   * The loading dialog is dismissed and ActivityFilter is told before super.finish, while the
   * window still exists.
   */
  override fun finish() {
    dismissLoadingDialog()
    ActivityFilter.getInstance().onActivityFinish(this)
    super.finish()
  }

  /**
   * Pops one back-stack entry while any exist. Default back handling runs only when the stack is
   * empty.
   */
  override fun onBackPressed() {
    val fragmentManager = supportFragmentManager
    if (fragmentManager.getBackStackEntryCount() == 0) {
      super.onBackPressed()
    } else {
      supportFragmentManager.popBackStack()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Set first, so showLoadingDialog and getActivity work from every hook called below.
    mContext = this

    // 屏幕适配
    ScreenAdapter.adaptScreen(this, this.application)
    // Activity 管理器注册
    ActivityFilter.getInstance().onActivityCreate(this)
    // 支持侧滑返回
    mHelper = SwipeBackActivityHelper(this)
    // mHelper is created here, and onPostCreate and getSwipeBackLayout read this lateinit field
    // afterwards. Calling setSwipeBackEnabled before onCreate would throw.
    mHelper.onActivityCreate()
    // 注册 EventBus
    EventHelper.register(this)

    //沉浸式状态栏
    ImmersionHelper.setImmersionBar(this, true)

    //移除掉所有可能遗留的 Fragment
    removeAllFragments()

    // 初始化 Activity 自定义的配置
    initSettings()

    // 初始化 Activity 核心属性
    initObjects()

    //绑定页面
    setContentView(getLayoutId())

    // 初始化 Activity 视图对象
    initViews()

    // 初始化 Activity 监听事件
    initListeners()

    // 初始化应用数据
    initData(savedInstanceState)

  }

  /**
   * EventBus unregistering and keyboard release run after super.onDestroy. KeyboardUtils gets
   * mContext, which is this activity.
   */
  override fun onDestroy() {
    dismissLoadingDialog()
    ActivityFilter.getInstance().onActivityDestroy(this)
    super.onDestroy()
    // 移除注册的 EventBus
    EventHelper.unregister(this)
    // 软键盘相关清理
    KeyboardUtils.release(mContext)
  }

  override fun onPause() {
    super.onPause()
  }

  /**
   * Second step of the swipe-back setup, run once the content view from onCreate exists.
   */
  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    mHelper.onPostCreate()
  }

  /**
   * Reports this activity to ActivityFilter on each resume, not only on creation.
   */
  override fun onResume() {
    super.onResume()
    //记录当前activity
    ActivityFilter.getInstance().onActivityResume(this)
  }

  /**
   * ### 接收到事件
   * @param bundle 包含事件类型的bundle
   */
  @Subscribe
  fun onEventMainThread(bundle: Bundle?) {
    // Null bundles are dropped. The type is read under EventHelper's key and is null if the
    // sender's Bundle lacks it.
    if (bundle == null) return
    onEventReceived(bundle.getString(EventHelper.eventTypeKey), bundle)
  }

  /*******************************************************************************************************
   *                                                  公共方法实现                                        *
   *******************************************************************************************************/

  /**
   * ### 转换 Fragment
   * @param containerId containerId 父布局 id
   * @param fragment      目标 Fragment
   */
  protected fun switchFragment(@IdRes containerId: Int, fragment: Fragment?) {
    // Does nothing for a null fragment or for the one already current, which is compared by
    // identity.
    if (fragment == null || currentFragment === fragment) return
    val fragmentManager = supportFragmentManager
    fragmentManager?.run {
      val transaction = beginTransaction()
      val fragmentList = getFragments()
      // Every visible fragment is hidden first, so after the commit only the target is shown.
      if (fragmentList != null && fragmentList.size > 0) {
        for (item in fragmentList) {
          if (!item.isHidden) {
            transaction.hide(item)
          }
        }
      }
      // Fragments are added under their toString value as the tag, so this lookup finds one added
      // earlier by this method.
      val target = findFragmentByTag(fragment.toString())
      // A fragment that is already known is shown rather than added again, which keeps a second
      // copy out of the container.
      if (fragment.isAdded || fragmentList.contains(fragment) || fragment === target) {
        transaction.show(fragment)
      } else {
        transaction.add(containerId, fragment, fragment.toString())
      }
      // Lets the switch go through even after state has been saved. The change is then not kept if
      // the activity is restored.
      transaction.commitAllowingStateLoss()
      // Recorded right after commit, although the transaction itself runs later on the main
      // thread.
      this@CommonActivity.currentFragment = fragment
    }
  }

  /**
   * ### 设置是否点击软键盘之外自动隐藏软键盘
   */
  open fun isHideKeyboardOnTouch(): Boolean = true

  /**
   * ### 隐藏正在显示的对话框
   */
  fun dismissLoadingDialog() {
    // Does nothing if no dialog was ever built or it is not showing.
    loadingDialog?.run {
      if (isShowing) {
        dismiss()
      }
    }
  }

  /**
   * ### 返回 Activity
   */
  protected fun getActivity(): CommonActivity = mContext

  /**
   * Same value as getActivity(). The JvmName keeps this getter from clashing with that method's
   * JVM signature.
   */
  protected val activity: CommonActivity @JvmName("activityRef") get() = mContext

  /**
   * ### 获取当前 Activity 侧滑帮助类
   *
   * @return 滑动返回对象
   */
  open fun getSwipeBackLayout(): SwipeBackLayout = mHelper.swipeBackLayout

  /*******************************************************************************************************
   *                                                  核心方法实现                                        *
   *******************************************************************************************************/

  /**
   * ### 获取当前 Activity 对应的 layout ID
   */
  abstract fun getLayoutId(): Int

  /**
   * ### 初始化 Activity 核心属性
   */
  abstract fun initObjects()

  /**
   * ### 初始化 View 相关的属性, 默认为空实现, 如果子类需要实现, 重写此方法
   */
  open fun initViews() {}

  /**
   * ### 初始化 Activity 的监听事件
   */
  abstract fun initListeners()


  /**
   * ### 初始化应用数据
   */
  abstract fun initData(savedInstanceState: Bundle?)

  /**
   * ### 接收到事件及相应的 Bundle 数据
   *
   * @param eventType 事件类型 eventType
   * @param bundle    携带的 Bundle 数据
   */
  open fun onEventReceived(eventType: String?, bundle: Bundle?) {}
}
