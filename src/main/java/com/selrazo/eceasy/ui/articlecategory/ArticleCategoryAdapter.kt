/*
 * Binds article category rows, each showing an icon and a name. The checked row is painted in the
 * background color and every other row in white, and the checked row's position is recorded for
 * callers.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.ArticleCategoryItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder
import com.library.base.utils.imagedisplay.ImageLoader

class ArticleCategoryAdapter(context: Context) : BaseRecyclerAdapter<ArticleCategoryItemModel>(context) {

    // position of the checked item seen last while binding
    var selectedPosition :Int = 0
        /**
         * Only onBindItem writes this, so the value changes only as rows are bound. A checked row
         * that has not been bound yet leaves the previous value in place, and the start value 0
         * stays until a checked row binds.
         */
        private set

    override fun getItemLayoutId(viewType: Int): Int {
        return  R.layout.item_recycler_article_category
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ArticleCategoryItemModel) {
        val layoutContent = holder.findView(R.id.layoutContent) as LinearLayout
        val mIcon = holder.getImageView(R.id.IconView)
        val mName = holder.getTextView(R.id.CategoryNameTv)

        if (itemData.isCheck) {
            selectedPosition = position
            layoutContent.setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        } else {
            layoutContent.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
        ImageLoader.loadImage(itemData.image, mIcon)
        mName.text = itemData.name
    }
}
