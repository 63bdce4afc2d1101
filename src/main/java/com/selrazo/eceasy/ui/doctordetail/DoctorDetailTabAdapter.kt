/*
 * Binds tab beans for the doctor detail header. A selected tab gets formatted text through
 * TextViewFormatter, the theme color and a visible underline. An unselected tab gets plain text,
 * black color and a hidden line. Both branches set text, color and line visibility, so a recycled
 * row never keeps the previous item's look.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.DoctorDetailTabBean
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.spans.TextViewFormatter

class DoctorDetailTabAdapter(context: Context) : BaseRecyclerAdapter<DoctorDetailTabBean>(context) {

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_doctor_detail_tab
    }

    override fun onBindItem(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int, itemData: DoctorDetailTabBean) {
        val textView = holder.getTextView(R.id.text_view)
        val lineView: View = holder.findView(R.id.line_view)
        if (itemData.isSelect) {
            TextViewFormatter.setFormattedText(textView, itemData.name)
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_theme))
            lineView.visibility = View.VISIBLE
        } else {
            textView.setText(itemData.name)
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black))
            lineView.visibility = View.GONE
        }
    }
}
