/*
 * Declares callbacks for a doctor detail screen's title, subtitle, map location and tab index.
 */
package com.selrazo.eceasy.ui.doctordetail

interface DoctorDetailCallback {
    fun showTitle(title: String)
    fun showSubtitle(subtitle: String?)
    fun showMapLocation(clinicName: String, address: String, lat: Double, lng: Double)
    fun showTabIndex(index: Int)
}
