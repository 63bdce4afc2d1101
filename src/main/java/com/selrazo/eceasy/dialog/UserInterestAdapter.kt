/*
 * Binds each interest row: the item's name goes in the label, and the checkbox is set from the
 * item's isSelected flag on every bind, so flag changes appear once the list is notified.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.widget.CheckBox
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.UserInterestItemModel
import com.google.android.libraries.places.R as PlacesR
import com.library.base.base.BaseRecyclerAdapter

class UserInterestAdapter(context: Context) :
    BaseRecyclerAdapter<UserInterestItemModel>(context) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_user_interest
    }

    override fun onBindItem(
        holder: BaseRecyclerAdapter.BaseViewHolder, position: Int, itemDataUser: UserInterestItemModel
    ) {
        val textView = holder.getTextView(R.id.label)
        val checkBox = holder.findView<CheckBox>(PlacesR.id.checkbox)
        textView.text = itemDataUser.name
        checkBox.isChecked = itemDataUser.isSelected
    }
}
