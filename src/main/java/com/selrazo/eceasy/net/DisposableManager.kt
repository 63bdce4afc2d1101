package com.selrazo.eceasy.net

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Loads the search options by type bit (1 buildings, 2 specialties, 4 areas, 8 insurances,
 * 16 private hospitals and medical centres, 32 shop categories) into their caches
 * (ApiService.SearchOptionsCallback fills them). A dialog that finds its cache empty asks here and
 * is shown again later. A load of a type already running is not repeated; the reset form drops
 * the running one and loads again. dispose() drops every running load.
 */
object DisposableManager {

    private val loads = HashMap<Int, Disposable>()

    @Synchronized
    private fun load(type: Int, reset: Boolean = false) {
        val running = loads[type]
        if (running != null && !running.isDisposed) {
            if (!reset) return
            running.dispose()
        }
        loads[type] = ApiService.fetchSearchOptions(type, null)
    }

    fun requestBuildings() = load(1)

    fun requestSpecialties() = load(2)

    fun requestAreas() = load(4)

    fun requestInsurances() = load(8)

    fun reloadInsurances() = load(8, true)

    fun requestHospitalsAndMedicalCenters() = load(16)

    fun fetchMedicalCenters() = load(16)

    fun fetchPrivateHospitals() = load(16)

    fun requestShopCategories() = load(32)

    @Synchronized
    fun dispose() {
        loads.values.forEach { it.dispose() }
        loads.clear()
    }
}
