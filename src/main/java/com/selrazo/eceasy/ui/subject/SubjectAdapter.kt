/*
 * Binds each DoctorSubjectItemModel into an item_card_subject card, loading its icon into the
 * image view with the default doctor icon as placeholder and putting its name into the text view.
 * Every item uses the same layout whatever its view type.
 */
package com.selrazo.eceasy.ui.subject

import android.content.Context
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.DoctorSubjectItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.imagedisplay.ImageLoader

class SubjectAdapter(context: Context) :
    BaseRecyclerAdapter<DoctorSubjectItemModel>(context) {
    override fun onBindItem(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int, itemData: DoctorSubjectItemModel) {
        val imageView = holder.getImageView(R.id.image)
        val textView = holder.getTextView(R.id.text)

        ImageLoader.loadImageWithPlaceholder(itemData.icon, imageView, R.drawable.default_doctor_icon)
        textView.text = itemData.name
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_card_subject
    }
}
