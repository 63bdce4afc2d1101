/*
 * Carries one screen view's context from callers to AnalyticsTracker.trackScreen, which reads
 * every getter and forwards the values to trackView. Only screen is required; every other field
 * defaults to null and is then left out of the sent event.
 */
package com.selrazo.eceasy.analytics

data class TrackParams(
    private val screen: AnalyticsScreen,
    private val itemType: AnalyticsItemType? = null,
    private val itemId: String? = null,
    private val itemPosition: String? = null,
    private val webUrl: String? = null,
    private val searchType: String? = null,
    private val keyword: String? = null,
    private val region: String? = null,
    private val buildingName: String? = null,
    private val specialty: String? = null,
    private val consultationTypeName: String? = null
) {
    /**
     * The properties are private, so these getters are how AnalyticsTracker reads them.
     */
    fun getScreen(): AnalyticsScreen = screen
    fun getItemType(): AnalyticsItemType? = itemType
    fun getItemId(): String? = itemId
    fun getItemPosition(): String? = itemPosition
    fun getWebUrl(): String? = webUrl
    fun getSearchType(): String? = searchType
    fun getKeyword(): String? = keyword
    fun getRegion(): String? = region
    fun getBuildingName(): String? = buildingName
    fun getSpecialty(): String? = specialty
    fun getConsultationTypeName(): String? = consultationTypeName

    /**
     * Replaces the generated toString under the label TrackParamsBean; equals, hashCode and copy
     * stay generated.
     */
    override fun toString(): String =
        "TrackParamsBean(screen=$screen, itemType=$itemType, itemId=$itemId, itemPosition=$itemPosition, webUrl=$webUrl, searchType=$searchType, keyword=$keyword, region=$region, buildingName=$buildingName, specialty=$specialty, consultationTypeName=$consultationTypeName)"
}
