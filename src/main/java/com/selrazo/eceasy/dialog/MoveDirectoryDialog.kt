/*
 * Bottom-sheet dialog that lists the favourite folders for the article held in parentId. Every
 * show reloads the list through ApiService. A tap either saves the article into that folder or
 * hands it back through addFavorite; "new folder" opens a SearchDialog, creates the folder and
 * reloads. Every request goes into one CompositeDisposable, which is cleared on dismiss.
 * setParentId must be called before show, because the load runs inside show.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.DirectoryItemModel
import com.selrazo.eceasy.net.ApiService
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.model.WrapListModel
import com.library.base.model.WrapModel
import com.library.base.net.ApiCallback
import com.library.base.utils.ScreenUtils
import com.library.base.utils.ToastUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Bottom sheet listing the favourite folders for one article (the parent id). Tapping another
 * folder moves the article there and reports [DirectoryActionListener.onMove]; tapping the folder
 * that already holds it hands it to [DirectoryActionListener.addFavorite] (the caller confirms
 * taking it out). "New folder" asks for a name, creates the folder and reloads the list.
 */
class MoveDirectoryDialog(private val activity: Activity) : Dialog(activity, R.style.Dialog_No_Black_Bg) {
    /**
     * parentId stays 0 until setParentId is called. It is sent with the list and save requests and
     * passed to both listener calls.
     */
    private var parentId = 0
    private var listener: DirectoryActionListener? = null
    private val adapter = DirectoryAdapter(activity)
    private val disposables = CompositeDisposable()

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val rootView = View.inflate(activity, R.layout.dialog_move_directory, null)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        addContentView(rootView, FrameLayout.LayoutParams(-1, -2))
        val lp = window?.attributes
        // The modified attributes are assigned back so that the window takes the full screen
        // width.
        lp?.width = ScreenUtils.getScreenWidth()
        window?.attributes = lp
        window?.setWindowAnimations(R.style.AnimBottom)
        window?.setGravity(Gravity.BOTTOM)

        rootView.findViewById<RecyclerView>(R.id.recycler_view).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
        adapter.itemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // getOrNull ignores a tap whose position no longer matches a loaded item.
                adapter.items.getOrNull(position)?.let { onDirectoryClick(it) }
            }

            override fun onItemLongClick(view: View?, position: Int) {}
        }
        rootView.findViewById<TextView>(R.id.tv_new_directory).setOnClickListener { askNewDirectory() }
        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // clear() disposes of pending requests but leaves the composite usable, so the dialog can
        // be shown again later.
        setOnDismissListener { disposables.clear() }
    }

    fun setParentId(parentId: Int) {
        this.parentId = parentId
    }

    fun setMoveListener(listener: DirectoryActionListener?) {
        this.listener = listener
    }

    override fun show() {
        super.show()
        // The list is fetched after the window is up, on every show.
        loadDirectories()
    }

    private fun loadDirectories() {
        disposables.add(ApiService.fetchArticleFavorites(parentId,
            object : Callback<WrapModel<WrapListModel<DirectoryItemModel>>>() {
                override fun onSuccess(data: WrapModel<WrapListModel<DirectoryItemModel>>?) {
                    // The old rows are cleared first, so repeated loads replace the list instead
                    // of appending to it.
                    adapter.clear()
                    adapter.appendItems(data?.data?.list)
                }
            }))
    }

    private fun onDirectoryClick(directory: DirectoryItemModel) {
        // A folder flagged isIs_favors sends no request; the dialog closes and the ids go to
        // addFavorite.
        if (directory.isIs_favors) {
            dismiss()
            listener?.addFavorite(parentId, directory.id)
            return
        }
        // For any other folder, the dialog closes and onMove fires only after the save succeeds.
        // On failure the error is toasted and the dialog stays open.
        disposables.add(ApiService.saveArticleFavorite(parentId, directory.id,
            object : Callback<WrapModel<String>>() {
                override fun onSuccess(data: WrapModel<String>?) {
                    dismiss()
                    listener?.onMove(parentId, directory.id)
                }
            }))
    }

    private fun askNewDirectory() {
        SearchDialog(activity).apply {
            listener = object : SearchDialog.SearchCallback {
                override fun onConfirm(text: String) {
                    disposables.add(ApiService.createFavoriteDirectory(text,
                        object : Callback<WrapModel<String>>() {
                            // The list is reloaded so that the newly created folder appears.
                            override fun onSuccess(data: WrapModel<String>?) = loadDirectories()
                        }))
                }

                override fun onCancel() {}
            }
        }.show()
    }

    /** Errors are shown as a toast; nothing else is needed before or after a request. */
    private abstract class Callback<T> : ApiCallback<T>() {
        override fun onPrepare() {}

        override fun showError(errorMsg: String?) {
            ToastUtils.showToastMessage(errorMsg)
        }

        override fun onFinish() {}
    }

    /**
     * Both methods receive parentId first and then the tapped folder's id.
     */
    interface DirectoryActionListener {
        fun addFavorite(a: Int, b: Int)

        fun onMove(a: Int, b: Int)
    }
}
