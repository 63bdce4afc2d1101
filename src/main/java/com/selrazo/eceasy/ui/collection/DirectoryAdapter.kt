/*
 * Binds collection directories into list rows that show each directory's name and article count.
 * Tapping a row opens LookCollectionArticleActivity with that directory's name and id. The more
 * button forwards the row's model to the listener set through setClickListener and does nothing
 * while no listener is set.
 */
package com.selrazo.eceasy.ui.collection

import android.content.Context
import android.view.View
import com.selrazo.eceasy.R
import com.selrazo.eceasy.model.DirectoryItemModel
import com.library.base.base.BaseRecyclerAdapter

class DirectoryAdapter(context: Context) : BaseRecyclerAdapter<DirectoryItemModel>(context) {

    private var clickListener: DirectoryClickListener? = null

    fun setClickListener(listener: DirectoryClickListener?) { clickListener = listener }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_article_directory
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, itemData: DirectoryItemModel) {
        val tvName = holder.getTextView(R.id.tv_name)
        val tvArticleNum = holder.getTextView(R.id.tv_article_num)
        val imgBtnMore = holder.getImageView(R.id.imgBtn_more)

        tvName.text = itemData.name
        // The count goes through the sum_article format string, so an article_num of 7 fills that
        // string with 7.
        tvArticleNum.text = context.getString(R.string.sum_article, itemData.article_num)
        imgBtnMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickListener?.onMoreClick(itemData)
            }

        })
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LookCollectionArticleActivity.runActivity(context, itemData.name, itemData.id)
            }

        })
    }

    interface DirectoryClickListener {
        fun onMoreClick(model: DirectoryItemModel)
    }

}
