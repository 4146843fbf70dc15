/*
 * Implements IDataSearcher on top of remote POI and venue services, converting each response to
 * PoiInfo or VenueInfo with the constructor's language. Every search has two forms. The suspend
 * form calls the service directly. The callback form launches that same suspend form on a shared
 * scope using Dispatchers.IO and returns a Cancelable wrapping the job. Venue searches turn any
 * exception into an empty list. The POI searches use no try/catch.
 */
package com.bramerel.dropin.uicore.search

import com.bramerel.dropin.uicore.api.Language
import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.api.model.PoiInfo
import com.bramerel.dropin.uicore.api.model.VenueInfo
import com.bramerel.dropin.uicore.api.search.Cancelable
import com.bramerel.dropin.uicore.api.search.IDataSearcher
import com.bramerel.dropin.uicore.ext.toPoiInfo
import com.bramerel.dropin.uicore.ext.toVenueInfo
import com.bramerel.dropin.uicore.remote.PoiRemoteService
import com.bramerel.dropin.uicore.remote.PoiRepositoryImpl
import com.bramerel.dropin.uicore.remote.VenueRemoteService
import com.bramerel.dropin.uicore.remote.VenueRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

class AndroidDataSearcherImpl(
    private val language: Language,
) : IDataSearcher {

    /**
     * The services and the scope are created lazily, on first use. The single scope is shared by
     * every callback search of this instance.
     */
    private val poiService: PoiRemoteService by lazy { PoiRepositoryImpl() }
    private val venueService: VenueRemoteService by lazy { VenueRepositoryImpl() }
    /**
     * The scope carries no dispatcher, so each launch below passes Dispatchers.IO itself.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(EmptyCoroutineContext) }

    /**
     * A failed Result (getOrNull) and an empty list both give null. Only the first returned item
     * is converted.
     */
    override suspend fun searchPoiByBounds(
        bounds: Bounds,
        queryName: String
    ): PoiInfo? =
        poiService.getPoisByBounds(queryName, bounds, 1, 1)
            .getOrNull()?.firstOrNull()?.toPoiInfo(language)

    /**
     * Nothing here catches exceptions, so any exception from getRichPoiById reaches the caller. A
     * null response gives null.
     */
    override suspend fun searchPoiById(poiId: String): PoiInfo? =
        poiService.getRichPoiById(poiId)?.toPoiInfo(language)

    override suspend fun searchVenuesByIds(venueIds: List<String>): List<VenueInfo> {
        return try {
            // Blank ids are dropped before the request.
            val filteredIds = venueIds.filter { it.isNotBlank() }.toList()
            // getOrThrow turns a failed Result into an exception that the catch maps to emptyList,
            // so callers see failure and "no matches" alike. If every id is blank, an empty list
            // is still sent.
            venueService.getVenueDetails(filteredIds).getOrThrow().map { it.toVenueInfo(language) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    override suspend fun searchVenuesByName(queryName: String): List<VenueInfo> {
        return try {
            // Same failure mapping as searchVenuesByIds: any Exception gives emptyList.
            venueService.searchVenueByName(queryName).getOrThrow().map { it.toVenueInfo(language) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    override suspend fun searchVenuesNearby(
        latitude: Double,
        longitude: Double,
        radius: Double
    ): List<VenueInfo> {
        return try {
            // Radius is passed through unchanged. Its unit and range are left to the service.
            venueService.searchVenueNearby(latitude, longitude, radius)
                .getOrThrow()
                .map {
                    it.toVenueInfo(language)
                }
        } catch (e: Exception) {
            emptyList()
        }
    }

    // The callback variants search in the background and deliver the result
    // on the main thread, but only while the launching scope is still active.
    override fun searchPoiByBounds(
        bounds: Bounds,
        queryName: String,
        onResult: (PoiInfo?) -> Unit
    ): Cancelable {
        val job = scope.launch(Dispatchers.IO) {
            val result = searchPoiByBounds(bounds, queryName)
            // This is checked after the search returns. If the job was cancelled meanwhile, the
            // result is dropped and onResult never runs.
            if (isActive) {
                withContext(Dispatchers.Main) { onResult(result) }
            }
        }
        // Returns immediately. The search continues on the IO dispatcher.
        return JobCancelable(job)
    }

    override fun searchPoiById(
        poiId: String,
        onResult: (PoiInfo?) -> Unit
    ): Cancelable {
        val job = scope.launch(Dispatchers.IO) {
            val result = searchPoiById(poiId)
            if (isActive) {
                withContext(Dispatchers.Main) { onResult(result) }
            }
        }
        return JobCancelable(job)
    }

    override fun searchVenuesByIds(venueIds: List<String>, onResult: (List<VenueInfo>) -> Unit): Cancelable {
        val job = scope.launch(Dispatchers.IO) {
            // Cancelling during the request can raise CancellationException, which the catch
            // (Exception) in searchVenuesByIds turns into emptyList. The isActive check below then
            // keeps that empty list from reaching onResult.
            val result = searchVenuesByIds(venueIds)
            if (isActive) {
                withContext(Dispatchers.Main) { onResult(result) }
            }
        }
        return JobCancelable(job)
    }

    override fun searchVenuesByName(queryName: String, onResult: (List<VenueInfo>) -> Unit): Cancelable {
        val job = scope.launch(Dispatchers.IO) {
            val result = searchVenuesByName(queryName)
            if (isActive) {
                withContext(Dispatchers.Main) { onResult(result) }
            }
        }
        return JobCancelable(job)
    }

    override fun searchVenuesNearby(
        latitude: Double,
        longitude: Double,
        radius: Double,
        onResult: (List<VenueInfo>) -> Unit
    ): Cancelable {
        val job = scope.launch(Dispatchers.IO) {
            val result = searchVenuesNearby(latitude, longitude, radius)
            if (isActive) {
                // Switching to Dispatchers.Main means onResult may touch UI state directly.
                withContext(Dispatchers.Main) { onResult(result) }
            }
        }
        return JobCancelable(job)
    }
}
