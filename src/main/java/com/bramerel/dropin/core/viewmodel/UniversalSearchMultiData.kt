/*
 * Wraps four kinds of search result (points of interest, events, category groups and venues) in
 * one sealed type so a single list can hold them mixed. Each subclass passes its own identifier up
 * as the shared id and its source model object, which may be null, as rawData. Callers can read
 * those two fields on any item, or use an exhaustive when over the subclasses for the typed
 * fields.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Address
import com.bramerel.dropin.core.data.remote.model.CategoryGroup
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.StringWithLocale
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

sealed class UniversalSearchMultiData(val id: String, val rawData: Any?) {

    data class PoiItem(
        val poiId: String,
        val name: StringWithLocale,
        val floor: String?,
        val venueName: StringWithLocale?,
        val venueId: String?,
        var openStatus: Boolean? = false,
        val defaultCategory: String,
        val data: PoiInfo?
    ): UniversalSearchMultiData(id = poiId, rawData = data)

    data class EventItem(
        val eventId: String,
        val name: StringWithLocale,
        val imageUrl: String?,
        val locationId: String?,
        val data: Event?
    ): UniversalSearchMultiData(id = eventId, rawData = data)

    data class CategoryItem(
        val categoryId: String,
        val name: StringWithLocale,
        val category: String,
        val venueId: String,
        val venueName: String?,
        val data: CategoryGroup?
    ): UniversalSearchMultiData(categoryId, rawData = data)

    data class VenueItem(
        val venueId: String,
        val name: StringWithLocale, // venue name
        val address: Address?,
        val region: String?,
        val country: String?,
        val data: VenueInfo?
    ): UniversalSearchMultiData(id = venueId, rawData = data)
}
