/*
 * Shows dialogs one at a time. Each DgOrder value owns one slot in an array indexed by its
 * ordinal, and enqueue fills a free slot and then calls showNext. showNext asks findNextDialog for
 * a slot, shows that dialog if it is not already showing, and attaches a DismissListener. On
 * dismiss, clearSlot empties the slot, resets currentIndex to -1 and calls showNext again, so the
 * lowest-ordinal remaining dialog comes up next.
 */
package com.selrazo.eceasy.dialog

import android.app.Dialog
import android.content.DialogInterface

/**
 * 弹窗排队等待、显示
 *
 * 按序排队等待显示弹窗，只有前一个弹窗显示完成，或者dismiss后，才显示下一个
 * 若有新的slot进入 且 index比当前的index小，那么优先显示
 *
 */
object DialogQueue {
    /**
     *  以[DgOrder]序号为下标的[Dialog]队列
     */
    private val dialogs = arrayOfNulls<Dialog>(DgOrder.values().size)

    @Volatile
    private var currentIndex = -1

    /**
     * 创建[Dialog]时，需创建独立的应用监听器
     */
    private class DismissListener(private val dialog: Dialog?) :
        DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface) {
            // Finds the slot by looking the dialog up again. indexOf gives -1 when dismissQueued
            // has already emptied the slot.
            clearSlot(dialogs.indexOf(this.dialog))
        }
    }

    /**
     * 只能每次取一个，不能在一个synchronized方法里面多次取
     */
    @Synchronized
    private fun findNextDialog(): Dialog? {
        // Scans in ordinal order. Example: with slot 3 showing, a new dialog at slot 1 is returned
        // and shown over it. A new one at slot 5 is never reached, because slot 3 comes first and
        // is already showing, so nothing changes.
        for ((i, d) in dialogs.withIndex()) {
            d?.let {
                if (currentIndex == -1) {
                    currentIndex = i
                    return it
                } else if (i <= currentIndex) {
                    currentIndex = i
                    return it
                }
            }
        }

        return null
    }

    @Synchronized
    private fun showNext() {
        findNextDialog()?.let {
            if (!it.isShowing) {
                it.show()
                // A Dialog holds only one dismiss listener, so this replaces any listener the
                // caller set.
                it.setOnDismissListener(DismissListener(it))
            }
        }
    }

    @Synchronized
    private fun clearSlot(index: Int) {
        // 对应的[Dialog]可能已被 dismissQueued 移出队列
        if (index >= 0) {
            dialogs[index] = null
        }
        currentIndex = -1
        showNext()
    }

    /**
     * 加入对应的[Dialog]队列
     */
    @Synchronized
    fun enqueue(dgOrder: DgOrder, dialog: Dialog?) {
        dialog ?: return
        // An enqueue for an occupied slot is dropped, even if it brings a different dialog.
        if (dialogs[dgOrder.ordinal] == null) {
            dialogs[dgOrder.ordinal] = dialog
            showNext()
        }
    }


    @Synchronized
    fun isQueued(dgOrder: DgOrder, dialog: Dialog?): Boolean {
        // Only checks that the slot is occupied; the passed dialog is not compared with the stored
        // one.
        return dialog != null && dialogs[dgOrder.ordinal] != null
    }

    /**
     * 取消显示队列中对应序号的[Dialog]
     */
    @Synchronized
    fun dismissQueued(dgOrder: DgOrder) {
        dialogs[dgOrder.ordinal]?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        // If the dialog was showing, its dismiss listener later calls clearSlot, which finds this
        // slot empty, resets currentIndex and shows the next dialog.
        dialogs[dgOrder.ordinal] = null
    }

}
