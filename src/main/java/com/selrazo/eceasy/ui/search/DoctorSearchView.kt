/*
 * Display contract for doctor search: a page of doctors with the total count, and the wrapped
 * search-options response.
 */
package com.selrazo.eceasy.ui.search

import com.selrazo.eceasy.model.DoctorItemModel
import com.selrazo.eceasy.model.SearchOptionListModel
import com.library.base.base.LoadingView
import com.library.base.model.WrapModel

interface DoctorSearchView : LoadingView {
    fun showDoctors(count: Int, doctors: List<DoctorItemModel>?)
    fun showSearchOptions(response: WrapModel<SearchOptionListModel>?)

}
