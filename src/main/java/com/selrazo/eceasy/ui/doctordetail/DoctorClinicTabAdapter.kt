/*
 * Binds each clinic tab bean to a text item. It shows the bean's name and passes isSelect into the
 * view's selected state, which the item layout can use to style the active tab.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.content.Context
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.DoctorDetailTabBean
import com.library.base.base.BaseRecyclerAdapter

class DoctorClinicTabAdapter(context: Context) : BaseRecyclerAdapter<DoctorDetailTabBean>(context) {

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_doctor_clinic_tab
    }

    override fun onBindItem(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int, itemData: DoctorDetailTabBean) {
        val textView = holder.getTextView(R.id.text_view)
        textView.setText(itemData.name)
        textView.setSelected(itemData.isSelect)
    }
}
