/*
 * Callbacks through which LocationPresenter delivers autocomplete results or reports none.
 */
package com.selrazo.eceasy.ui.position

import com.selrazo.eceasy.model.AddressHistoryBean
import com.library.base.base.LoadingView

interface LocationView : LoadingView {
    fun showResults(resultList: List<AddressHistoryBean>)
    fun showEmptyState()
}
