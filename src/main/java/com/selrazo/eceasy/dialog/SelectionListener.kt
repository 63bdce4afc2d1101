/*
 * Handles a tap in the number list built by DialogFactory: the final row dismisses the dialog, and
 * any other row dials its string with a leading plus sign.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import com.selrazo.eceasy.model.SelectFromBottomModel
import com.library.base.utils.Navigator

internal class SelectionListener(private val arrayList: ArrayList<SelectFromBottomModel>,
    private val dialog: SelectFromBottomDialog,
    private val activity: Activity,
    private val items: List<String>) : SelectFromBottomDialog.ItemSelectListener {
    override fun onItemSelected(index: Int) {
        // The last entry is the cancel item
        if (index == arrayList.size - 1) {
            dialog.dismiss()
        } else {
            // Indexes items rather than arrayList, which works because rows 0 to size - 2 mirror
            // items in order; an item "x" is dialled as "+x".
            val number = "+${items[index]}"
            Navigator.instance.dial(activity, number)
        }
    }
}
