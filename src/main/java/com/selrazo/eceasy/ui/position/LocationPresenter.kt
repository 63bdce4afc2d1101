/*
 * Runs a Places autocomplete query for typed text and hands the outcome to the attached
 * LocationView. searchPlaces builds the request from LocationHelper's shared builder and sends it
 * through LocationHelper.placesClient. In the completion listener it either calls showEmptyState,
 * or converts the predictions with toAddressHistories and calls showResults. The view is read on
 * each callback, so a detached view simply receives nothing.
 */
package com.selrazo.eceasy.ui.position

import android.graphics.Typeface
import android.text.TextUtils
import android.text.style.StyleSpan
import com.selrazo.eceasy.location.LocationHelper
import com.selrazo.eceasy.model.AddressHistoryBean
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.library.base.base.BasePresenter
import com.library.base.utils.Logger

class LocationPresenter : BasePresenter<LocationView>() {

    fun searchPlaces(content: String) {
        val request: FindAutocompletePredictionsRequest = LocationHelper.getInstance().autocompleteBuilder
            .setQuery(content)
            .build()
        val placesClient = LocationHelper.placesClient
        // With no client, no request is sent and the view gets no callback at all, not even the
        // empty state.
        if (placesClient != null) {
            val predictionsRequest: Task<FindAutocompletePredictionsResponse> =
                placesClient.findAutocompletePredictions(request)
            predictionsRequest.addOnCompleteListener { task ->
                try {
                    // Reading task.result throws for a failed task. The catch below turns that
                    // into the empty state, the same outcome as a null response.
                    val response = task.result
                    if (!task.isSuccessful || response == null) {
                        view?.showEmptyState()
                        return@addOnCompleteListener
                    }
                    val predictions = response.autocompletePredictions
                    // Null and zero-length prediction lists are treated alike as an empty result.
                    if (predictions == null || predictions.size == 0) {
                        view?.showEmptyState()
                        return@addOnCompleteListener
                    }
                    // When the query is empty but predictions arrived, nothing is converted and
                    // neither view method is called.
                    if (!TextUtils.isEmpty(content)) {
                        val addressHistoryBeans: MutableList<AddressHistoryBean> =
                            toAddressHistories(predictions)
                        view?.showResults(addressHistoryBeans)
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    view?.showEmptyState()
                }
            }
        }
    }

    /**
     * Maps each prediction, in order, to a new bean. It sets placeId, the primary text as
     * simpleAddress and the full text as detailAddress, both trimmed. No coordinates are set here.
     * Passing null as the style span asks Places for unstyled text.
     */
    private fun toAddressHistories(predictions: List<AutocompletePrediction>): MutableList<AddressHistoryBean> {
        val addressHistoryBeans: MutableList<AddressHistoryBean> = ArrayList<AddressHistoryBean>()
        for (prediction in predictions) {
            val addressHistoryBean = AddressHistoryBean()
            addressHistoryBean.placeId = prediction.placeId
            addressHistoryBean.simpleAddress = prediction.getPrimaryText(null).toString().trim()
            addressHistoryBean.detailAddress = prediction.getFullText(null).toString().trim()
            addressHistoryBeans.add(addressHistoryBean)

            Logger.debug(
                "=== " + prediction.getFullText(StyleSpan(Typeface.NORMAL)) + " " + prediction.placeId + "  " + prediction.getPrimaryText(null) + "  " + prediction.getSecondaryText(
                    null
                )
            )
        }
        return addressHistoryBeans
    }
}
