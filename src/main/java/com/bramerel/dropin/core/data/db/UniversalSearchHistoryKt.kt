/*
 * Rebuilds UniversalSearchMultiData items from stored history entries. When rawData is not empty,
 * it is decoded as JSON into the source model with the Gson instance from Koin's global context,
 * so Koin must be started before any call. Empty rawData yields a null payload, and a missing name
 * becomes defaultStringWithLocale.
 */
@file:JvmName("UniversalSearchHistoryKt")

package com.bramerel.dropin.core.data.db

import com.google.gson.Gson
import com.bramerel.dropin.core.data.remote.model.CategoryGroup
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.defaultStringWithLocale
import com.bramerel.dropin.core.utils.getString
import com.bramerel.dropin.core.viewmodel.UniversalSearchMultiData
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import org.koin.core.context.GlobalContext

/**
 * Malformed non-empty rawData makes Gson throw instead of returning null.
 */
fun UniversalSearchHistory.toEventItem() = UniversalSearchMultiData.EventItem(id, name?: defaultStringWithLocale, imageUrl, locationId,
    if (rawData.isNotEmpty()) GlobalContext.get().get<Gson>().fromJson(rawData, Event::class.java)
    else null)
/**
 * A null category or venueId becomes "" here.
 */
fun UniversalSearchHistory.toCategoryItem() = UniversalSearchMultiData.CategoryItem(id, name?: defaultStringWithLocale, category?:"", venueId?:"", venueName?.getString(), if(rawData.isEmpty()) null else GlobalContext.get().get<Gson>().fromJson(rawData, CategoryGroup::class.java))
fun UniversalSearchHistory.toVenueItem() = UniversalSearchMultiData.VenueItem(id, name?: defaultStringWithLocale, address, region, country, if (rawData.isNotEmpty()) GlobalContext.get().get<Gson>().fromJson(rawData, VenueInfo::class.java)
    else null)
/**
 * A null floor or venueId becomes the text "null" through Kotlin's nullable toString, unlike the
 * empty string used in toCategoryItem.
 */
fun UniversalSearchHistory.toPoiItem() = UniversalSearchMultiData.PoiItem(id, name?: defaultStringWithLocale, floor.toString(), venueName, venueId.toString(), null, category.toString(), if (rawData.isNotEmpty()) GlobalContext.get().get<Gson>().fromJson(rawData, PoiInfo::class.java)
    else null)
