/*
 * Binds a mixed list in which each item's viewType picks both the layout and the binding. Type 1
 * is a header row with a title and a "more" link that opens the second-level screen. Any other
 * type is a category tile that opens the third-level screen. getItemViewType, getItemLayoutId and
 * onBindItem must agree on the value 1 for layouts and bindings to stay in step.
 */
package com.selrazo.eceasy.ui.articlecategory

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.ArticleCategoryItemModel
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.base.BaseRecyclerAdapter.BaseViewHolder
import com.library.base.utils.imagedisplay.ImageLoader

class ArticleCategoryMultiAdapter(context: Context) : BaseRecyclerAdapter<ArticleCategoryItemModel>(context) {

    /**
     * Optional extra callback that fires only from the header's "more" link; when it is null, no
     * callback runs.
     */
    private var itemClickListener2 :OnItemClickListener? = null

    fun getItemClickListener2(): OnItemClickListener? = itemClickListener2

    fun setItemClickListener2(itemClickListener2: OnItemClickListener?) {
        this.itemClickListener2 = itemClickListener2
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from the model itself, so the data decides which layout and binding each
        // row gets.
        return items[position].viewType
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: ArticleCategoryItemModel) {
        // view type 1 is a sub-category header, everything else a category item
        when(getItemViewType(position)){
            1 -> bindSubCategory(holder, position, itemData)
            else -> bindCategoryItem(holder,position,itemData)
        }
    }

    private fun bindCategoryItem(holder: BaseViewHolder, position: Int, itemData: ArticleCategoryItemModel){
        val layoutItem = holder.findView<View>(R.id.layoutItem)
        val mIcon = holder.getImageView(R.id.IconView)
        val mName = holder.getTextView(R.id.CategoryNameTv)
        layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        ImageLoader.loadImage(itemData.image, mIcon)
        mName.text = itemData.name
        // connerIndex selects the tile outline: 1 uses the top-left drawable, 2 the full stroke, 3
        // the bottom-right one, and any other value the default outline.
        when(itemData.connerIndex){
            1 -> layoutItem.background = ContextCompat.getDrawable(context, R.drawable.rectangle_line_top_left_stroke_white)
            2 -> layoutItem.background = ContextCompat.getDrawable(context, R.drawable.rectangle_line_stroke_white)
            3 -> layoutItem.background = ContextCompat.getDrawable(context, R.drawable.rectangle_line_bottom_right_stroke_white)
            else -> layoutItem.background = ContextCompat.getDrawable(context, R.drawable.rectangle_line_stroke_white_default)
        }

        layoutItem.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ArticleCategoryThirdActivity.start(context, itemData.id, itemData.name)
            }
        })
    }

    private fun bindSubCategory(holder: BaseViewHolder, position: Int, itemData: ArticleCategoryItemModel){
        val mTitle = holder.getTextView(R.id.titleTv)
        val mMore = holder.getTextView(R.id.moreTv)
        mTitle.text = itemData.name
        mMore.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The item's id is passed in the pos argument, and the listener runs before the
                // second-level screen starts.
                getItemClickListener2()?.onItemClick(v!!,itemData.id)
                ArticleCategorySecondActivity.start(context, itemData.id, itemData.name)
            }

        })
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return when(viewType){
            1 -> R.layout.item_recycler_article_first_sub
            else -> R.layout.item_recycler_article_first
        }
    }

    /**
     * Callback for the header's "more" link; in this adapter the second argument carries an item
     * id, not a list position.
     */
    interface OnItemClickListener{
        fun onItemClick(view :View,pos: Int)
    }
}
