/*
 * Extends the library activity with analytics reporting, an upgrade check, a user-agreement dialog
 * and the same list paging logic the fragments use, keyed on the inherited containerId field as
 * the page number. initSettings creates the install-permission helper when needsInstallPermission
 * allows it and reports trackScreen. trackActivityScreen runs once in initSettings under manual
 * tracking, otherwise on every onStart. Events reaching onEventReceived may finish the page on
 * logout. Only while this activity is on top do they start checkUpgrade or showUserSchemeDialog,
 * whose dialogs go through DialogQueue under DgOrder priorities. Subclasses must supply
 * getAnalyticsPage.
 */
package com.selrazo.eceasy.base

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.config.AppUrls
import com.selrazo.eceasy.dialog.DgOrder
import com.selrazo.eceasy.dialog.DialogActionListener
import com.selrazo.eceasy.dialog.DialogFactory
import com.selrazo.eceasy.dialog.DialogQueue
import com.selrazo.eceasy.dialog.UserSchemeDialog
import com.selrazo.eceasy.model.UpgradeModel
import com.selrazo.eceasy.net.ApiService
import com.selrazo.eceasy.ui.login.LoginActivity
import com.selrazo.eceasy.util.AccountStore
import com.library.base.app.ActivityFilter
import com.library.base.app.EventHelper
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.CommonActivity
import com.library.base.helper.PermissionType
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.utils.ToastUtils
import com.library.base.widget.skeleton.SkeletonScreen
import com.library.base.widget.skeleton.SkeletonView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 基础Activity封装类
 */
abstract class BaseVmActivity : CommonActivity() {
    /**
     * Built from the first type 1 upgrade response and kept, so later type 1 responses enqueue the
     * same dialog instead of building another.
     */
    var upgradeDialog: Dialog? = null
    /**
     * Nulled by the dialog's dismiss listener, so the next user-scheme event builds a fresh
     * dialog.
     */
    private var userSchemeDialog: UserSchemeDialog? = null
    fun getUserSchemeDialog(): UserSchemeDialog? = userSchemeDialog
    /**
     * Exists only when needsInstallPermission returned true during initSettings; released when the
     * install-packages result comes back.
     */
    private var installPermissionHelper: ActivityHelper? = null

    // 骨架屏相关
    var loadingSkeleton: SkeletonScreen? = null
    var placeholderSkeleton: SkeletonView? = null
    
    /**
     * When true, this page finishes on the logout event whether or not it is on top.
     */
    open fun isFinishOnBroadcast(): Boolean {
        // 默认为false
        return false
    }

    override fun initSettings() {
        super.initSettings()
        // Checked once here, so needsInstallPermission has to return true by the time initSettings
        // runs.
        if (needsInstallPermission()) {
            installPermissionHelper = ActivityHelper(this)
        }

        // 页面统计
        val tracker = AnalyticsTracker.instance
        getAnalyticsPage()?.let { tracker.trackScreen(activity, this.javaClass.simpleName, it) }

        // 手动管理页面追踪时，在初始化阶段上报页面事件
        if (isManualTracking()) {
            // With manual tracking the enter report happens only here, once per creation; onStart
            // then skips it.
            getAnalyticsPage()?.let { tracker.trackActivityScreen(activity, this.javaClass.simpleName, it) }
        }
    }

    open fun needsInstallPermission(): Boolean {
        return false
    }


    /**
     * 页面跟踪参数，子类实现以供统一统计
     */
    abstract fun getAnalyticsPage(): TrackParams?

    /**
     * 是否手动管理页面追踪
     * @return true 则在初始化时上报页面事件，onStart 中不再自动上报
     */
    open fun isManualTracking(): Boolean {
        return false
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the install-packages request code is handled; on API 26 and up the helper is
        // released, and below that nothing happens.
        if (requestCode == PermissionType.INSTALL_PACKAGES.num) {
            // 授权结果
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                installPermissionHelper?.release()
            }
        }
    }

    open fun checkUpgrade() {
        // Only onSuccess acts; the prepare, finish and error callbacks are empty, so a failed
        // request shows nothing.
        ApiService.fetchUpgrade(object : ApiCallback<WrapModel<UpgradeModel>>() {
            override fun onPrepare() {}

            override fun onFinish() {}

            override fun onSuccess(o: WrapModel<UpgradeModel>?) {
                try {
                    if (o == null) {
                        return
                    }
                    val wrapModel: UpgradeModel = o.data ?: return
                    // The dialog is built on whichever activity is on top, not necessarily this
                    // one; with none, nothing is shown.
                    val activity = ActivityFilter.getInstance().currentActivity
                    if (activity == null) {
                        return
                    }
                    // type 1 reuses one cached dialog. type 2 shows a copy dialog at most once per
                    // version: the stored version is compared and then overwritten. Example:
                    // stored version A and response version B shows the dialog and stores B, and a
                    // second B response shows nothing. Any other type does nothing.
                    if (wrapModel.type == 1) {
                        if (upgradeDialog == null) {
                            upgradeDialog = DialogFactory.createTrackedDialog(activity,
                                wrapModel.content ?: "", wrapModel.version)
                        }
                        DialogQueue.enqueue(DgOrder.UPGRADE, upgradeDialog)

                        // The last argument is true here and false in the type 2 branch.
                        AnalyticsTracker.instance.trackAppUpdate(1, "0.9.0", wrapModel.version, true)
                    } else if (wrapModel.type == 2) {
                        val upgradeVer =
                            AccountStore.getMerchantStringOrDefault("common_upgrade_once_version", "")
                        if ((upgradeVer?.isEmpty()!!) || upgradeVer != wrapModel.version) {
                            //只弹出一次
                            DialogQueue.enqueue(
                                DgOrder.UPGRADE,
                                DialogFactory.createCopyDialog(activity, wrapModel.content ?: "", wrapModel.version)
                            );
                            AnalyticsTracker.instance.trackAppUpdate(1, "0.9.0", wrapModel.version, false)

                            AccountStore.putMerchantString(
                                "common_upgrade_once_version",
                                wrapModel.version
                            );
                        }


                    }

                } catch (e: Exception) {
                    // Any exception while reading the response or building and enqueueing the
                    // dialog is printed and dropped, so the check ends without a message.
                    e.printStackTrace()
                }
            }

            override fun showError(error: String?) {}
        })
    }

    private fun showUserSchemeDialog() {
        // A new dialog is built only when the current one is not already queued under USER_SCHEME;
        // otherwise the existing instance is kept.
        if (!DialogQueue.isQueued(DgOrder.USER_SCHEME, userSchemeDialog)) {
            userSchemeDialog = UserSchemeDialog(activity)
            userSchemeDialog?.initView()
            userSchemeDialog?.attachActivity(activity)
            userSchemeDialog?.setActionListener(object : DialogActionListener {
                override fun onConfirm() {
                    // Confirm continues to the action page only on the login page, but posts the
                    // comment-app dialog event on any page; cancel acts only on the login page.
                    if (activity is LoginActivity) {
                        (activity as LoginActivity).navigateToActionPage()
                    }
                    EventHelper.post(EventHelper.createEventBundle(AppUrls.showCommentAppDialogEvent))
                }

                override fun cancel() {
                    if (activity is LoginActivity) {
                        (activity as LoginActivity).finishPage()
                    }
                }
            })
        }
        // Enqueued only when not already showing. The dismiss listener nulls the field so the next
        // event rebuilds the dialog. The registration-complete event is reported on each pass, and
        // show() is then also called directly if the dialog is still not showing.
        if (userSchemeDialog != null && !userSchemeDialog!!.isShowing) {
            DialogQueue.enqueue(DgOrder.USER_SCHEME, userSchemeDialog)
            //弹窗退出后清除弹窗变量
            userSchemeDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    userSchemeDialog = null
                }
            })
            AnalyticsTracker.instance.trackRegistrationComplete()
            if (userSchemeDialog != null && !userSchemeDialog!!.isShowing) {
                userSchemeDialog?.show()
            }
        }
    }

    override fun onEventReceived(action: String?, bundle: Bundle?) {
        super.onEventReceived(action, bundle)
        // Logout is handled before the top-page check, so every page that opts in finishes, not
        // only the one on top.
        if (action == AppUrls.logoutSuccessEvent && isFinishOnBroadcast()) {
            finish()
        }

        // 仅在当前栈顶页面是本页面时处理
        val activity = ActivityFilter.getInstance().currentActivity
        // Each live page receives these events; this guard lets only the current top activity act
        // on the rest, so a single upgrade check or dialog follows one event.
        if (activity == null || this != activity) {
            return
        }

        if (action == AppUrls.appUpdateEvent) {
            checkUpgrade()
        } else if (action == AppUrls.typeUserSchemeEvent) {
            showUserSchemeDialog()
        }
    }

    /**
     * 隐藏骨架屏幕
     */
    open fun hideSkeletons() {
        // Used by onLoadFinished to clear both skeletons and the loading dialog together.
        loadingSkeleton?.hide()
        placeholderSkeleton?.hide()
        dismissLoadingDialog()
    }

    /**
     * 统一的列表数据展示
     */
    open fun <T> showListData(
        data: List<T>?,
        total: Int,
        adapter: BaseRecyclerAdapter<T>?,
        refreshLayout: SmartRefreshLayout?,
        emptyView: View? = null,
        contentView: View? = null,
        pageSize: Int = 10
    ) {
        //默认先隐藏空视图
        emptyView?.visibility = View.GONE
        // containerId 1 is the first page: the skeletons hide, the adapter clears, and the no-more
        // state resets with load-more enabled again; other values only end the load-more.
        if (containerId == 1) {
            loadingSkeleton?.hide()
            placeholderSkeleton?.hide()
            adapter?.clear()

            refreshLayout?.finishRefresh()
            refreshLayout?.resetNoMoreData()
            refreshLayout?.setEnableLoadMore(true)
        } else {
            refreshLayout?.finishLoadMore()
        }

        // Appended before the empty check, so null or empty data adds nothing.
        adapter?.appendItems(data)

        if (data != null && data.isNotEmpty()) {
            // Set first; only the resetNoMoreData branch below clears it, and a total of 0 or less
            // leaves it set.
            refreshLayout?.setNoMoreData(true)
            // 数据不为空
            if (containerId == 1)
                // The content view is made visible only on a non-empty first page; later pages
                // leave it as it was.
                contentView?.visibility = View.VISIBLE

            // 按每页 10 条判断是否还有更多数据
            if (total > 0) {
                // Assumes 10 items per page. containerId 2 with total 25 gives 25 > 20, so more
                // remain. Total 15 passes 15 > 10, so finishLoadMoreWithNoMoreData() runs after
                // 500 ms. Total 5 calls it at once. A total of 0 or less changes nothing here.
                if (total > containerId * 10) {
                    refreshLayout?.resetNoMoreData()
                } else if (containerId > 0 && total > ((containerId - 1) * 10)) {
                    // The last page: the runnable holds the layout and calls
                    // finishLoadMoreWithNoMoreData on the main looper after 500 ms.
                    Handler(Looper.getMainLooper()).postDelayed(
                        BaseVmActivityFinishRunnable(refreshLayout),
                        500
                    )
                } else {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }
            }

        } else {
            // 数据为空
            if (containerId == 1) {
                // An empty first page swaps the content for the empty view; an empty later page
                // only marks no more data and keeps the list already shown.
                emptyView?.visibility = View.VISIBLE
                contentView?.visibility = View.GONE

                refreshLayout?.finishRefreshWithNoMoreData()
                refreshLayout?.setNoMoreData(false)
            } else {
                refreshLayout?.finishLoadMoreWithNoMoreData()
                refreshLayout?.setNoMoreData(true)
            }
        }
    }

    /**
     * 统一数据加载完成后的UI状态处理
     */
    open fun onLoadFinished(refreshLayout: SmartRefreshLayout?, data: Boolean?, emptyView: View?) {
        hideSkeletons()
        refreshLayout?.let {
            // On page 1 the refresh is finished, finished again with no more data, and the flag
            // cleared; other pages only end the load-more.
            if (containerId == 1) {
                it.finishRefresh()
                it.finishRefreshWithNoMoreData()
                it.setNoMoreData(false)
            } else {
                it.finishLoadMore()
            }
        }

        // true shows the empty view; otherwise the fixed-resource toast appears only when a
        // non-null empty view is hidden.
        if (data == true) {
            emptyView?.visibility = View.VISIBLE
        } else if (emptyView?.visibility == View.GONE) {
            ToastUtils.showToastMessage(getString(2131755398))
        }
    }

    /**
     * 显示提示信息，关闭确认框
     */
    open fun showMessage(message: String?) {
        // Any loading dialog is closed before the toast, so showing a message also ends loading.
        dismissLoadingDialog()
        ToastUtils.showToastMessage(message)
    }


    /** The page index showListData reads (1 = first page). */
    var page: Int
        get() = containerId
        set(value) { containerId = value }

    fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * 页面进入时上报页面访问日志
     */
    override fun onStart() {
        super.onStart()
        if (!isManualTracking()) {
            // Reported on every start, including returns from other activities, unless manual
            // tracking moved the report into initSettings.
            getAnalyticsPage()?.let { AnalyticsTracker.instance.trackActivityScreen(activity, this.javaClass.simpleName, it) }
        }
    }

}
