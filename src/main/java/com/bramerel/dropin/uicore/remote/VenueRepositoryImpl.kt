/*
 * Fetches venues over HTTP and returns each outcome as a Result. Every instance of this class uses
 * the one shared HttpComponent client. Detail lookups split ids into batches and send each batch
 * as a comma-joined path segment. Name and nearby searches both go through one private query
 * builder, which adds only the non-empty filters plus fixed paging. Thrown exceptions become
 * failures, while non-200 responses become empty successes.
 */
package com.bramerel.dropin.uicore.remote

import com.bramerel.dropin.uicore.model.PagingVenues
import com.bramerel.dropin.uicore.model.Venue
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class VenueRepositoryImpl : VenueRemoteService {

    // Lazily created shared instance, guarded by double-checked locking
    private val httpComponent: HttpComponent = HttpComponent.instance ?: synchronized(HttpComponent.lock) {
        if (HttpComponent.instance == null) {
            HttpComponent.instance = HttpComponent()
        }
        // The instance is read back after it is assigned under the lock, so two callers racing
        // here still end up holding the same client.
        HttpComponent.instance!!
    }

    private val batchSize = 10

    override suspend fun getVenueDetails(ids: List<String>): Result<List<Venue>> {
        return try {
            // Throwing here lands in the catch below, so empty input yields a failure rather than
            // an empty success.
            if (ids.isEmpty()) throw IllegalArgumentException("ids cannot be empty.")
            val httpClient = httpComponent.getClient()
            // Ids are requested in batches of batchSize, and the results are combined in order.
            val venues = ids.chunked(batchSize).flatMap { batch ->
                val venueIdsPath = batch.joinToString(",")
                // For example, 25 ids with a batchSize of 10 make three requests carrying 10, 10
                // and 5 ids, one after another.
                val httpResponse = httpClient.request(venueApiUrl("bms/api/v5/venues/$venueIdsPath")) {
                    method = HttpMethod.Get
                }
                // Any status other than 200 yields an empty list for that batch
                val batchVenues: List<Venue> = if (httpResponse.status == HttpStatusCode.OK) {
                    httpResponse.body<ResponseShell<PagingVenues>>().let {
                        // A 200 body with a null result also yields an empty list for that batch.
                        it.result?.getVenues() ?: emptyList()
                    }
                } else {
                    emptyList()
                }
                batchVenues
            }
            Result.success(venues)
        } catch (e: Exception) {
            // Only this path prints the stack trace, while the search path returns its failure
            // silently.
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override suspend fun searchVenueByName(name: String): Result<List<Venue>> {
        return executeVenueSearch(
            keywords = name,
            offset = 10,
            page = 1
        )
    }

    override suspend fun searchVenueNearby(lat: Double, lng: Double, radius: Double): Result<List<Venue>> {
        return executeVenueSearch(
            center = "${lng},${lat}",
            distance = radius.toString(),
            offset = 10,
            page = 1
        )
    }

    private suspend fun executeVenueSearch(
        keywords: String = "",
        center: String = "",
        distance: String = "",
        offset: Int,
        page: Int
    ): Result<List<Venue>> {
        return try {
            val client = httpComponent.getClient()

            val response = client.request(venueApiUrl("bms/api/v5/venues")) {
                method = HttpMethod.Get
                // An empty string means the filter was not given, so a blank name search sends no
                // keywords parameter.
                if (keywords.isNotEmpty()) parameter("keywords", keywords)
                if (center.isNotEmpty()) parameter("center", center)
                if (distance.isNotEmpty()) parameter("distance", distance)
                // The page and offset are always sent, and both callers pass page 1 with offset
                // 10.
                parameter("page", page)
                parameter("offset", offset)
            }

            // Any status other than 200 yields an empty list
            val venues = if (response.status == HttpStatusCode.OK) {
                response.body<ResponseShell<PagingVenues>>().let {
                    it.result?.getVenues() ?: emptyList()
                }
            } else {
                emptyList()
            }
            Result.success(venues)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
