/*
 * Holds one label's index and model. On click it notifies the ArticleHomeDialog's listener when
 * one is set, then dismisses that dialog.
 */
package com.selrazo.eceasy.dialog

import android.view.View
import com.selrazo.eceasy.model.ArticleHomeFirstLevelModel

internal class ArticleHomeItemClickListener(private val position: Int, private val model: ArticleHomeFirstLevelModel, private val dialog: ArticleHomeDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.listener?.onItemClick(position, model)
        dialog.dismiss()
    }

}
