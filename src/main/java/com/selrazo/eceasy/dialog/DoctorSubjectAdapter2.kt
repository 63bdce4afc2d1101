/*
 * Binds DoctorSubjectItemModel rows into the item_select_city layout and shows the name as the
 * title. A selected row gets color_068269 text and a visible hook image, and any other row gets
 * color_333333 text and a hidden hook.
 */
package com.selrazo.eceasy.dialog

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.DoctorSubjectItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder

class DoctorSubjectAdapter2(context: Context) : BaseRecyclerAdapter<DoctorSubjectItemModel>(context) {
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_select_city
    }

    override fun onBindItem(
        holder: BaseViewHolder,
        position: Int,
        itemData: DoctorSubjectItemModel
    ) {
        val title = holder.getTextView(R.id.title)
        val hookImgView = holder.getImageView(R.id.hookImg)
        title.text = itemData.name
        // Color and hook are written in both branches because the holder may be reused from a row
        // in the other state.
        if (itemData.isSelected) {
            title.setTextColor(ContextCompat.getColor(context, R.color.color_068269))
            hookImgView.visibility = View.VISIBLE
        } else {
            title.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
            hookImgView.visibility = View.GONE
        }
    }

}
