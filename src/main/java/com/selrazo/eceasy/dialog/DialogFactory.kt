/*
 * Builds the app's dialogs for an Activity but never calls show, so showing them is left to the
 * caller. Each MessageDialog is set up inside apply: setupPermissionView runs before any text,
 * button or listener setter, and the upgrade dialog starts with setupUpgradeView instead. Each
 * bottom selection dialog pairs a list of rows with a listener from this package that turns a
 * tapped index into an optional lambda, so the row order must match the listener's indices.
 * Buttons that track analytics, open the app store or restart use separate listener classes from
 * this package.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.SelectFromBottomModel
import com.selrazo.eceasy.model.SignInListModel
import com.library.base.dialog.MessageDialog
import com.library.base.dialog.UpgradeDialog

object DialogFactory {

    /**
     * Returns a new UserInterestDialog with no setup; configuring it is left to the caller.
     */
    fun createProgressDialog(activity: Activity): UserInterestDialog {
        return UserInterestDialog(activity)
    }

    /**
     * Returns a new OptionPickerDialog with no setup applied.
     */
    fun createRatingDialog(activity: Activity): OptionPickerDialog {
        return OptionPickerDialog(activity)
    }

    /**
     * Binds the model before returning, so the dialog already holds its data when the caller shows
     * it.
     */
    fun createSignInDialog(activity: Activity, model: SignInListModel): Dialog {
        return SignInDialog(activity).apply {
            bind(model)
        }
    }

    /**
     * One-button dialog: the cancel button is hidden and outside taps do not dismiss it, so the
     * confirm button is the only button offered. Its listener may be null.
     */
    fun createDeleteDialog(activity: Activity, listener: View.OnClickListener?): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setContentText(activity.getString(R.string.delete_space_tip))
            hideCancelButton()
            setCanceledOnOutside(false)
            setConfirmText(activity.getString(R.string.ok))
            setConfirmListener(listener)
        }
    }

    /**
     * Cannot be cancelled, and both buttons carry copyContent. The no button records through
     * AnalyticsClickListener. The yes button goes to TrackedNoClickListener, which records and
     * then opens the app store.
     */
    fun createCopyDialog(activity: Activity, text: String?, copyContent: String?): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setContentText(text)
            setNotCancelable()
            setCancelText(activity.getString(R.string.no))
            setConfirmText(activity.getString(R.string.yes))
            setCancelListener(AnalyticsClickListener(copyContent))
            setConfirmListener(TrackedNoClickListener(copyContent, activity))
        }
    }

    /**
     * Adds one centred row per string in order, then a cancel row last, because SelectionListener
     * treats index arrayList.size - 1 as cancel. With two strings, rows 0 and 1 dial and row 2
     * dismisses; an empty list leaves only the cancel row at index 0.
     */
    fun createSelectFromBottomDialog(activity: Activity, list: List<String>): Dialog {
        val arrayList = ArrayList<SelectFromBottomModel>().apply {
            list.forEach { item ->
                add(SelectFromBottomModel(-1, item, Gravity.CENTER, R.color.primary_dark))
            }

            add(SelectFromBottomModel(-1, activity.getString(R.string.cancel), Gravity.CENTER,
                R.color.warning))
        }

        return SelectFromBottomDialog(activity).apply {
            setItems(arrayList)
            setItemSpacing(0.8f)
            // The listener gets this same arrayList and this dialog, so its cancel index matches
            // the rows set above and it can dismiss the dialog itself.
            setItemListener(SelectionListener(arrayList, this, activity, list))
        }
    }

    fun createCalendarDialog(activity: Activity): CalendarDialog {
        return CalendarDialog(activity)
    }

    /**
     * Fixed notice text with one OK button; outside taps are ignored.
     */
    fun createMessage(activity: Activity, listener: View.OnClickListener?): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setCanceledOnOutside(false)
            setContentText(activity.getString(R.string.notice_text))
            setConfirmText(activity.getString(R.string.ok))
            setConfirmListener(listener)
        }
    }

    /**
     * Row order fixes the callbacks: index 0 is the analyze row and runs onFirst, and index 1 is
     * the assets row and runs onSecond.
     */
    fun createBottomChoiceDialog(activity: Activity, onFirst: (() -> Unit)?, onSecond: (() -> Unit)?): Dialog {
        val arrayList = listOf(SelectFromBottomModel(R.drawable.icon_show_chart_24dp,
            activity.getString(R.string.analyze)),
            SelectFromBottomModel(R.drawable.icon_money_24dp, activity.getString(R.string.assets)))
        return SelectFromBottomDialog(activity).apply {
            setItems(arrayList)
            setItemListener(OptionPairListener(onFirst, onSecond))
        }
    }

    /**
     * Three rows mapped by index through OptionTripleListener: analyze (0) runs onFirst, details
     * (1) runs onSecond and records (2) runs onThird.
     */
    fun createThreeChoiceDialog(activity: Activity, onFirst: (() -> Unit)?, onSecond: (() -> Unit)?,
        onThird: (() -> Unit)?): Dialog {
        val arrayList = listOf(SelectFromBottomModel(R.drawable.icon_show_chart_24dp, activity.getString(R.string.analyze)),
            SelectFromBottomModel(R.drawable.icon_insert_chart_24dp, activity.getString(R.string.details)),
            SelectFromBottomModel(R.drawable.icon_list_24dp, activity.getString(R.string.records)))
        return SelectFromBottomDialog(activity).apply {
            setItems(arrayList)
            setItemListener(OptionTripleListener(onFirst, onSecond, onThird))
        }
    }

    /**
     * Prefills the SearchDialog with defaultProjectName, and the string passed to
     * SearchCallback.onConfirm reaches onConfirm. Cancel runs onCancelAction, which defaults to
     * null and then does nothing.
     */
    fun createInputDialog(
        activity: Activity,
        defaultProjectName: String?,
        onConfirm: ((String) -> Unit)?,
        onCancelAction: (() -> Unit)? = null
    ): Dialog {
        return SearchDialog(activity).apply {
            setDefaultText(defaultProjectName)
            listener = InputDialogListener(onCancelAction, onConfirm)
        }
    }

    /**
     * The cloud row at index 0 runs onFirst and the upload row at index 1 runs onSecond, through
     * BinaryChoiceListener.
     */
    fun createTwoChoiceDialog(activity: Activity, onFirst: (() -> Unit)?, onSecond: (() -> Unit)?): Dialog {
        val arrayList = listOf(SelectFromBottomModel(R.drawable.icon_collections_24dp, activity.getString(R.string.cloud)),
            SelectFromBottomModel(R.drawable.icon_cloud_upload_24dp, activity.getString(R.string.upload)))
        return SelectFromBottomDialog(activity).apply {
            setItems(arrayList)
            setItemListener(BinaryChoiceListener(onFirst, onSecond))
        }
    }

    /**
     * Error-icon dialog whose continue button opens the app store through
     * LoginPromptClickListener; the cancel button gets no listener here.
     */
    fun createLoginPromptDialog(activity: Activity): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setIconRes(R.drawable.icon_error_24dp)
            setContentText(activity.getString(R.string.error))
            setCancelText(activity.getString(R.string.cancel))
            setConfirmText(activity.getString(R.string.continue_text))
            setCanceledOnOutside(false)
            setConfirmListener(LoginPromptClickListener(activity))
        }
    }

    /**
     * Both listeners default to null. The text becomes the body, shown with cancel and OK buttons,
     * and outside taps are ignored.
     */
    fun createConfirmDialog(activity: Activity, text: String?, onConfirm: View.OnClickListener? = null,
        onCancel: View.OnClickListener? = null): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setCanceledOnOutside(false)
            setContentText(text)
            setCancelText(activity.getString(R.string.cancel))
            setCancelListener(onCancel)
            setConfirmText(activity.getString(R.string.ok))
            setConfirmListener(onConfirm)
        }
    }

    /**
     * Button labels default to the cancel and OK strings, read from activity at call time. Unlike
     * its neighbours it never calls setCanceledOnOutside, so outside taps keep MessageDialog's
     * default behaviour.
     */
    fun createDialogWithButtons(activity: Activity, text: String?, cancelText: String? = activity.getString(R.string.cancel),
        confirmText: String? = activity.getString(R.string.ok),
        confirmListener: View.OnClickListener? = null, onCancel: View.OnClickListener? = null): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setContentText(text)
            setCancelText(cancelText)
            setCancelListener(onCancel)
            setConfirmText(confirmText)
            setConfirmListener(confirmListener)
        }
    }

    /**
     * One OK button with the caller's text; the cancel button is hidden and outside taps are
     * ignored.
     */
    fun createMultiActionDialog(activity: Activity, text: String?, onConfirm: View.OnClickListener?): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            hideCancelButton()
            setCanceledOnOutside(false)
            setContentText(text)
            setConfirmText(activity.getString(R.string.ok))
            setConfirmListener(onConfirm)
        }
    }

    /**
     * Fixed duplicate-title message; only the confirm button gets text and a listener.
     */
    fun createTitleDialog(activity: Activity, listener: View.OnClickListener?): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setContentText(activity.getString(R.string.title_duplicate))
            setConfirmText(activity.getString(R.string.ok))
            setCanceledOnOutside(false)
            setConfirmListener(listener)
        }
    }

    /**
     * Upgrade dialog that cannot be cancelled and shows version as its body. Its single yes button
     * hands channel to TrackedYesClickListener, which records the choice and opens the app store.
     */
    fun createTrackedDialog(activity: Activity, version: String?, channel: String?): Dialog {
        return UpgradeDialog(activity).apply {
            setupUpgradeView()
            setNotCancelable()
            setContentText(version)
            hideCancelButton()
            setConfirmText(activity.getString(R.string.yes))
            setConfirmListener(TrackedYesClickListener(channel, activity))
        }
    }

    /**
     * Returns the concrete MessageDialog so the caller can keep configuring it. It calls both
     * setNotCancelable and setCanceledOnOutside(false), leaving the OK button as the one action.
     */
    fun createOneLineDialog(activity: Activity, message: String?, listener: View.OnClickListener?): MessageDialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setNotCancelable()
            setWidthNinetyPercent()
            setContentText(message)
            hideCancelButton()
            setCanceledOnOutside(false)
            setConfirmText(activity.getString(R.string.ok))
            setConfirmListener(listener)
        }
    }

    /**
     * Unlike most builders here, listener is non-null, so the understand button always has a
     * handler.
     */
    fun createOk(activity: Activity, listener: View.OnClickListener): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setCanceledOnOutside(false)
            setContentText(activity.getString(R.string.prompt_text))
            setConfirmText(activity.getString(R.string.i_understand))
            setConfirmListener(listener)
        }
    }

    /**
     * Error-title text with one OK button and outside taps ignored; listener may be null.
     */
    fun createRetryDialog(activity: Activity, listener: View.OnClickListener?): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setCanceledOnOutside(false)
            setContentText(activity.getString(R.string.title_error))
            setConfirmText(activity.getString(R.string.ok))
            setConfirmListener(listener)
        }
    }

    /**
     * The confirm button gets NoOpClickListener, a non-null handler that does nothing, and text
     * defaults to null. Returning MessageDialog lets callers adjust it further.
     */
    fun createNoticeDialogWithDefaults(activity: Activity, text: String? = null): MessageDialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setWidthNinetyPercent()
            setTitleText(activity.getString(R.string.notice))
            setContentText(text)
            hideCancelButton()
            setCanceledOnOutside(false)
            setConfirmText(activity.getString(R.string.ok))
            setConfirmListener(NoOpClickListener)
        }
    }

    /**
     * The restart button calls Process.instance.restart through RestartClickListener; no cancel
     * listener is set.
     */
    fun createNotificationDialog(activity: Activity): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setCanceledOnOutside(false)
            setContentText(activity.getString(R.string.exit_reason))
            setConfirmText(activity.getString(R.string.restart))
            setConfirmListener(RestartClickListener(activity))
        }
    }

    /**
     * Shows the go-to-settings text; its restart-labelled button runs SettingsClickListener, which
     * calls Process.instance.restart.
     */
    fun createSettingsDialog(activity: Activity): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setContentText(activity.getString(R.string.notice_text_goto_settings))
            setConfirmText(activity.getString(R.string.restart))
            setCanceledOnOutside(false)
            setConfirmListener(SettingsClickListener(activity))
        }
    }

    /**
     * Sets no title: only the notification notice text and one OK button with the caller's
     * listener.
     */
    fun createConfirmWithTitleDialog(activity: Activity, listener: View.OnClickListener?): Dialog {
        return MessageDialog(activity).apply {
            setupPermissionView()
            setCanceledOnOutside(false)
            setContentText(activity.getString(R.string.notice_notification_message))
            setConfirmText(activity.getString(R.string.ok))
            setConfirmListener(listener)
        }
    }

    /**
     * Passes money and no to MoneyInfoDialog.setInfo before returning.
     */
    fun createPaymentDialog(activity: Activity, money: String, no: String): Dialog {
        return MoneyInfoDialog(activity).apply {
            setInfo(money, no)
        }
    }

    /**
     * Returns a new AgeWheelDialog with no setup applied.
     */
    fun createLoadingDialog(activity: Activity): AgeWheelDialog {
        return AgeWheelDialog(activity)
    }

    /**
     * Sets folderId as the dialog's parent id and routes both two-integer directory actions to the
     * optional lambdas through RowMoveListener.
     */
    fun createPickerDialog(
        activity: Activity,
        folderId: Int,
        onAddFavorite: ((Int, Int) -> Unit)?,
        onMoveItem: ((Int, Int) -> Unit)?
    ): Dialog {
        return MoveDirectoryDialog(activity).apply {
            setParentId(folderId)
            setMoveListener(RowMoveListener(onAddFavorite, onMoveItem))
        }
    }
}
