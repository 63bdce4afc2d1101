/*
 * Provides the shared base for the app's screens. It resolves and binds a presenter, reports
 * analytics screens, reacts to app-wide events and renders loading, error and paged-list states
 * for a SmartRefreshLayout. The presenter type comes from the first generic argument of the
 * subclass, is bound in initViews and is detached again in onDestroy. Logout events reach every
 * screen, but upgrade and user-scheme events act only in the foreground activity, whose dialogs go
 * through DialogQueue. Paging uses the inherited containerId as the page index, with 1 meaning a
 * refresh of the first page.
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

import com.selrazo.eceasy.R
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
import com.library.base.base.BasePresenter
import com.library.base.base.CommonActivity
import com.library.base.base.InstanceRegistry
import com.library.base.base.LoadingView
import com.library.base.helper.PermissionType
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.utils.ToastUtils
import com.library.base.widget.skeleton.SkeletonScreen
import com.library.base.widget.skeleton.SkeletonView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * P is never constrained, and initViews only treats it as a presenter when the resolved class is a
 * BasePresenter.
 */
abstract class BaseActivity<P> : CommonActivity(), LoadingView {
    /**
     * Stays null until initViews runs, and stays null for good when no generic argument can be
     * resolved.
     */
    protected var presenter: P? = null
        private set
    /**
     * Exists only for subclasses whose needsInstallHelper returns true, and is released in
     * onActivityResult.
     */
    private var installHelper: ActivityHelper? = null

    /**
     * Hidden by dismissLoading and by the first page of showListData; when it is null there is
     * nothing to hide.
     */
    var loadingSkeleton: SkeletonScreen? = null

    var placeholderSkeleton: SkeletonView? = null

    /**
     * Cached so that repeated type 1 upgrade responses reuse one dialog instead of building a new
     * one each time.
     */
    var upgradeDialog: Dialog? = null

    /**
     * Reset to null when the dialog is dismissed, so the next user-scheme event builds a fresh
     * dialog.
     */
    private var userSchemeDialog: UserSchemeDialog? = null
    fun getUserSchemeDialog(): UserSchemeDialog? = userSchemeDialog

    override fun initViews() {
        // Reads type argument 0 of this screen's generic superclass; a null result means the
        // screen gets no presenter.
        val arguments = InstanceRegistry.getSuperGenericClass(this@BaseActivity.javaClass, 0)
        if (arguments != null) {
            presenter = InstanceRegistry.getInstance().getPresenter(arguments as Class<BasePresenter<*>>) as P?

            val bound = presenter as? BasePresenter<*>
            // Binding is skipped when the presenter already reports an attached view.
            if (bound != null && !(bound.isViewAttached)) {
                InstanceRegistry.getInstance().bindView(this@BaseActivity, bound)
            }
        }

        if (needsInstallHelper()) {
            installHelper = ActivityHelper(this@BaseActivity)
        }

        // Runs on every initViews whenever getAnalyticsPage returns params, independent of
        // isPageTrackingOnCreate.
        getAnalyticsPage()?.let {
            AnalyticsTracker.trackScreen(
                activity = getActivity(),
                className = this@BaseActivity.javaClass.simpleName,
                params = it,
            )
        }

        // When this returns false, the same activity-screen event is sent from onStart instead.
        if (isPageTrackingOnCreate()) getAnalyticsPage()?.let {
            AnalyticsTracker.trackActivityScreen(
                activity = getActivity(),
                className = this@BaseActivity.javaClass.simpleName,
                params = it,
            )
        }
    }

    override fun onEventReceived(eventType: String?, data: Bundle?) {
        super.onEventReceived(eventType, data)

        // Checked before the foreground filter, so every opted-in screen finishes on logout, not
        // only the visible one.
        if (eventType == AppUrls.logoutSuccessEvent && shouldFinishOnLogout()) {
            finish()
        }

        // Only the foreground activity reacts to these events
        val currentActivity = ActivityFilter.getInstance().getCurrentActivity()
        if (currentActivity != null && this == currentActivity) {
            // Event types other than these two are ignored here.
            eventType?.apply {
                when (this) {
                    AppUrls.appUpdateEvent -> {
                        checkUpgrade()
                    }
                    AppUrls.typeUserSchemeEvent -> {
                        showUserSchemeDialog()
                    }
                }
            }
        }
    }

    /**
     * Returning null turns off all three analytics screen calls for the subclass.
     */
    abstract fun getAnalyticsPage(): TrackParams?

    open fun shouldFinishOnLogout(): Boolean {
        return false
    }

    open fun needsInstallHelper(): Boolean {
        return false
    }

    open fun isPageTrackingOnCreate(): Boolean {
        return false
    }

    /**
     * Type 1 enqueues the cached dialog on every response, and type 2 shows a copy dialog once per
     * version. Any other type, a null body or no foreground activity shows nothing. Dialogs are
     * built on the current foreground activity, which is not necessarily this one.
     */
    open fun checkUpgrade() {
        ApiService.fetchUpgrade(object : ApiCallback<WrapModel<UpgradeModel>>() {
            override fun onSuccess(result: WrapModel<UpgradeModel>?) {
                result?.let {
                    // Any exception while handling the response is printed and swallowed, so a
                    // malformed upgrade body cannot crash the screen.
                    try {
                        val upgrade = it.data
                        if (upgrade != null) {
                            val currentActivity = ActivityFilter.getInstance().getCurrentActivity()
                            if (currentActivity != null) {
                                when (upgrade.type) {
                                    1 -> {
                                        if (upgradeDialog == null) {
                                            upgradeDialog = DialogFactory.createTrackedDialog(
                                                currentActivity,
                                                upgrade.content ?: "",
                                                upgrade.version,
                                            )
                                        }
                                        // The order value DgOrder.UPGRADE is handed to DialogQueue
                                        // along with the dialog, so the dialog is queued rather
                                        // than shown here directly.
                                        DialogQueue.enqueue(DgOrder.UPGRADE, upgradeDialog)
                                        // The last argument is true for type 1 and false for type
                                        // 2.
                                        AnalyticsTracker.trackAppUpdate(
                                            1,
                                            "0.9.0",
                                            upgrade.version,
                                            true,
                                        )
                                    }
                                    2 -> {
                                        // Show this upgrade only once per version
                                        val lastSaveVersion = AccountStore.getMerchantStringOrDefault(
                                            "common_upgrade_once_version",
                                            "",
                                        )
                                        // For example, a saved "" or a saved "3.1" with a response
                                        // of "3.2" shows the dialog, while a saved "3.2" with
                                        // "3.2" shows nothing.
                                        if (lastSaveVersion.isEmpty() || lastSaveVersion != upgrade.version) {
                                            DialogQueue.enqueue(
                                                DgOrder.UPGRADE,
                                                DialogFactory.createCopyDialog(
                                                    currentActivity,
                                                    upgrade.content ?: "",
                                                    upgrade.version,
                                                ),
                                            )
                                            AnalyticsTracker.trackAppUpdate(
                                                1,
                                                "0.9.0",
                                                upgrade.version,
                                                false,
                                            )
                                            // The version is stored right after enqueuing, so a
                                            // later type 2 response with the same version is
                                            // skipped even if the dialog never appeared.
                                            AccountStore.putMerchantString(
                                                "common_upgrade_once_version",
                                                upgrade.version,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Failures and lifecycle callbacks are ignored, so a failed upgrade check shows no
            // loading state and no error.
            override fun onFinish() {}
            override fun showError(errorMessage: String?) {}
            override fun onPrepare() {}
        })
    }

    override fun showLoading(message: String?, cancelable: Boolean) {
        showLoadingDialog(message, cancelable)
    }

    override fun dismissLoading() {
        // Unlike showContent, this also hides both skeletons.
        loadingSkeleton?.hide()
        placeholderSkeleton?.hide()
        dismissLoadingDialog()
    }

    override fun showError(errorMessage: String?) {
        // The toast comes before the onNetError hook, so subclasses switch to their error state
        // after the message appears.
        dismissLoadingDialog()
        ToastUtils.showToastMessage(errorMessage)
        onNetError()
    }

    /** A request failed: screens show their net-error state here. */
    open fun onNetError() {}

    /** The page index showListData reads (1 = first page). */
    var page: Int
        get() = containerId
        set(value) { containerId = value }

    /**
     * Only the loading dialog is dismissed; the skeletons stay as they are.
     */
    override fun showContent() {
        dismissLoadingDialog()
    }

    open fun <T> showListData(
        listData: List<T>?,
        totalCount: Int,
        adapter: BaseRecyclerAdapter<T>?,
        refreshLayout: SmartRefreshLayout?,
        emptyView: View? = null,
        contentView: View? = null,
        pageSize: Int = 10,
    ) {
        // containerId 1 is a refresh. It clears the adapter and re-enables load-more, while any
        // other page only finishes its load-more.
        emptyView?.visibility = View.GONE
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
        // Called even when listData is null or empty, before the emptiness check.
        adapter?.appendItems(listData)
        if (listData != null && listData.isNotEmpty()) {
            // The layout is first marked as having no more data, and the resetNoMoreData below
            // clears the mark again when more pages remain.
            refreshLayout?.setNoMoreData(true)
            if (containerId == 1 && contentView != null) {
                contentView.visibility = View.VISIBLE
            }
            // Compare the total count with the pages loaded so far
            if (totalCount > 0) {
                // Example with pageSize 10 and totalCount 25: page 2 gives 25 > 20, so the first
                // branch runs. Page 3 gives 25 > 20 on the second test, so the delayed call runs.
                // Page 4 gives 25 ≤ 30, so finishLoadMoreWithNoMoreData() is called at once.
                if (totalCount > containerId * pageSize) {
                    refreshLayout?.resetNoMoreData()
                } else if (containerId > 0) {
                    if (totalCount > (containerId - 1) * pageSize) {
                        // RefreshFinisher runs on the main looper 500 ms later and marks the list
                        // as complete after the last partial page.
                        Handler(Looper.getMainLooper()).postDelayed(RefreshFinisher(refreshLayout), 500L)
                    } else {
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    // A page index of 0 or below with a positive total ends load-more at once.
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }
            }
        } else if (containerId == 1) {
            // An empty first page swaps the content view for the empty view and turns off the
            // no-more-data footer state.
            emptyView?.visibility = View.VISIBLE
            contentView?.visibility = View.GONE
            refreshLayout?.finishRefreshWithNoMoreData()
            refreshLayout?.setNoMoreData(false)
        } else {
            // An empty later page just closes load-more and keeps the no-more-data state.
            refreshLayout?.finishLoadMoreWithNoMoreData()
            refreshLayout?.setNoMoreData(true)
        }
    }

    open fun showLoadError(
        refreshLayout: SmartRefreshLayout?,
        isEmpty: Boolean?,
        emptyView: View?,
    ) {
        // showContent dismisses the loading dialog first; a null refreshLayout skips the paging
        // cleanup.
        showContent()
        if (refreshLayout != null) {
            if (containerId == 1) {
                refreshLayout.finishRefresh()
                // On the first page the refresh is marked as having no more data, then the flag is
                // cleared so load-more can be tried again.
                refreshLayout.finishRefreshWithNoMoreData()
                refreshLayout.setNoMoreData(false)
            } else {
                refreshLayout.finishLoadMore()
            }
        }
        // A null isEmpty is treated like false.
        if (isEmpty == true) {
            emptyView?.visibility = View.VISIBLE
        } else if (emptyView != null && emptyView.visibility == View.GONE) {
            // The network toast appears only when an empty view exists and is hidden, so a null
            // emptyView never toasts.
            ToastUtils.showToastMessage(getString(R.string.string_error_network))
        }
    }

    override fun onDestroy() {
        // The superclass teardown runs before the presenter is detached from InstanceRegistry.
        super.onDestroy()
        (presenter as? BasePresenter<*>)?.let {
            InstanceRegistry.getInstance().detachPresenter(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen starts, so the event repeats when the user returns to it.
        if (!isPageTrackingOnCreate()) getAnalyticsPage()?.let {
            AnalyticsTracker.trackActivityScreen(
                activity = getActivity(),
                className = this@BaseActivity.javaClass.simpleName,
                params = it,
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the install-packages request code on Android O and above releases the helper; all
        // other results are just passed to super.
        if (requestCode == PermissionType.INSTALL_PACKAGES.num && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (installHelper != null) {
                installHelper!!.release()
            }
        }
    }

    /**
     * A new dialog is built only when none is queued for DgOrder.USER_SCHEME. It is then enqueued,
     * tracked and shown if not already showing, and on dismiss the field is cleared.
     */
    private fun showUserSchemeDialog() {
        val dgOrder = DgOrder.USER_SCHEME

        if (!DialogQueue.isQueued(dgOrder, userSchemeDialog)) {
            userSchemeDialog = UserSchemeDialog(getActivity())
            userSchemeDialog!!.initView()
            userSchemeDialog!!.attachActivity(getActivity())
            userSchemeDialog!!.setActionListener(object : DialogActionListener {
                override fun onConfirm() {
                    // Confirm is handled for any screen, but only LoginActivity navigates onward;
                    // the comment-app event is posted in every case.
                    if (getActivity() is LoginActivity) {
                        val loginActivity = getActivity() as LoginActivity
                        loginActivity.navigateToActionPage()
                    }
                    EventHelper.post(EventHelper.createEventBundle(AppUrls.showCommentAppDialogEvent))
                }

                override fun cancel() {
                    // Cancel only has an effect when the host is LoginActivity, which finishes its
                    // page.
                    if (getActivity() is LoginActivity) {
                        val loginActivity = getActivity() as LoginActivity
                        loginActivity.finishPage()
                    }
                }
            })
        }

        if (userSchemeDialog != null && !userSchemeDialog!!.isShowing()) {
            DialogQueue.enqueue(dgOrder, userSchemeDialog)
            userSchemeDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    userSchemeDialog = null
                }
            })
            // The registration-complete event is sent each time the dialog is enqueued.
            AnalyticsTracker.trackRegistrationComplete()
            if (userSchemeDialog != null && !userSchemeDialog!!.isShowing()) {
                userSchemeDialog!!.show()
            }
        }
    }
}
