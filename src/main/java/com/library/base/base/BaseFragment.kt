/*
 * Provides a base Fragment that inflates its view once, reuses it, and turns lifecycle events into
 * visibility callbacks. Subclasses supply a layout id plus initData, initViews and loadData.
 * initData runs in onCreate, the init hooks run on the first inflation, and loadData runs the
 * first time the fragment becomes visible through onResume or setUserVisibleHint. The host
 * activity must be a CommonActivity, whose loading dialog the fragment shows and dismisses.
 * switchFragment swaps child fragments inside one container by hiding and showing them.
 */
package com.library.base.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/**
 * Fragment基础类
 */
abstract class BaseFragment : Fragment() {

    protected var type = 1
    private var rootView: View? = null
    /**
     * 是否已初始化
     */
    var isInitialized: Boolean = false
        private set
    /**
     * Set once by dispatchVisibility and never reset, so onFirstVisible fires at most once per
     * instance, even when the view is recreated.
     */
    private var loaded = false
    /**
     * Last fragment passed to switchFragment; a repeated call with the same instance does nothing.
     */
    private var currentFragment: Fragment? = null

    protected lateinit var mContext: CommonActivity

    /**
     * 缓存，销毁视图时清空
     */
    private var cache: HashMap<Any, Any>? = null

    open fun detachView() {
        cache?.clear()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 获取资源文件
     */
    protected abstract fun getLayoutId(): Int

    override fun onResume() {
        super.onResume()
        // Visibility is dispatched from both onResume and setUserVisibleHint, whichever comes last
        // while the hint is true, so a page marked visible before it resumes still reaches
        // onFirstVisible.
        if (userVisibleHint) {
            dispatchVisibility(true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint) {
            dispatchVisibility(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not a CommonActivity, and mContext is usable only after
        // attach.
        this.mContext = activity as CommonActivity
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }


    override fun onDestroyView() {
        // The activity's loading dialog is dismissed only when this fragment is visible as its
        // view is torn down.
        if (isVisible) {
            mContext.dismissLoadingDialog()
        }
        super.onDestroyView()
        detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Hide and show through a FragmentTransaction report only onVisible and onInvisible; they
     * never trigger onFirstVisible or loadData.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onInvisible()
        } else {
            onVisible()
        }
    }

    /**
     * 设置初始标识
     */
    private fun dispatchVisibility(visible: Boolean) {
        if (visible) {
            if (!loaded) {
                loaded = true
                onFirstVisible()
            }
            onVisible()
        } else {
            onInvisible()
        }
    }

    /**
     * 切换Fragment
     *
     * @param containerViewId 显示Fragment位置
     * @param fragment        显示Fragment
     */
    protected fun switchFragment(@IdRes containerViewId: Int, fragment: Fragment?) {
        // A null target or the current fragment is a no-op.
        if (fragment != null && currentFragment != fragment) {
            val fragmentManager = childFragmentManager ?: return
            val transaction = fragmentManager.beginTransaction()
            val fragments = fragmentManager.fragments
            // Every non-hidden child is hidden, the target included, and the show below restores
            // the target within the same transaction.
            for (frag in fragments) {
                if (!frag.isHidden) {
                    transaction.hide(frag)
                }
            }
            val tag = fragment.javaClass.name
            val fragmentTemp = fragmentManager.findFragmentByTag(tag)
            // The class name serves as the tag, so the target is added only if it is neither
            // attached nor already registered under that tag; otherwise it is shown.
            if (!fragment.isAdded && !fragments.contains(fragment) && fragment != fragmentTemp) {
                transaction.add(containerViewId, fragment, tag)
            } else {
                transaction.show(fragment)
            }
            // commit is asynchronous, so the change applies later while currentFragment is updated
            // at once.
            transaction.commit()
            currentFragment = fragment
        }
    }


    /**
     * 对用户第一次可见
     */
    open fun onFirstVisible() {
        isInitialized = true
        loadData()
    }

    /**
     * 对用户可见时触发该方法
     */
    open fun onVisible() {

    }

    /**
     * 对用户不可见时触发该方法
     */
    open fun onInvisible() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Once inflated, rootView is reused on later calls and the init hooks do not run again; a
        // view still attached to an old parent is removed first so it can be attached again.
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null)
            initWidgets()
            initListeners()
            initViews(savedInstanceState)
        } else if (rootView!!.parent != null) {
            (rootView!!.parent as ViewGroup).removeView(rootView)
        }

        return rootView
    }


    //初始化布局
    protected abstract fun initViews(savedInstanceState: Bundle?)

    //初始化一些数据
    protected abstract fun initData()

    //初始化控件
    open fun initWidgets() {
    }

    //初始化事件监听
    open fun initListeners() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the fragment resumes, only the hint is stored, and onResume reads it later.
        if (isResumed) {
            dispatchVisibility(isVisibleToUser)
        }
    }

    //加载数据
    protected abstract fun loadData()

    protected fun getCommonActivity(): CommonActivity {
        return mContext
    }

    /**
     * Returns the same value as getCommonActivity; the JvmName keeps its getter from clashing with
     * that method on the JVM.
     */
    protected val commonActivity: CommonActivity @JvmName("commonActivityRef") get() = mContext

    /**
     * Shows the activity's loading dialog with msg, passing cancel on as the dialog's cancel flag.
     */
    protected fun showToast(msg: String?, cancel: Boolean) {
        mContext.showLoadingDialog(msg, cancel)
    }

    protected fun dismissLoadingIfVisible() {
        if (isVisible) {
            mContext.dismissLoadingDialog()
        }
    }
}
