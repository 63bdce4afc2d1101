/*
 * Per-label click handler that passes its fixed position and model to the owning dialog's
 * listener, if one is set, then dismisses that dialog.
 */
package com.selrazo.eceasy.dialog

import android.view.View
import com.selrazo.eceasy.model.ArticleFirstLevelModel

internal class ArticleFirstLevelItemClickListener(private val position: Int, private val model: ArticleFirstLevelModel, private val dialog: ArticleFirstLevelDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.listener?.onItemClick(position, model)
        dialog.dismiss()
    }

}
