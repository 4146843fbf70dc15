/*
 * Implements PoiRemoteService with GET requests on the shared HttpComponent client and unwraps
 * each ResponseShell<PagingPoi> into its list of pois. Both requests run inside runCatching, so
 * network or parsing exceptions become Result.failure. A non-200 status, or a null result or pois,
 * gives a successful empty list.
 */
package com.bramerel.dropin.uicore.remote

import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.model.PagingPoi
import com.bramerel.dropin.uicore.model.Poi
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url

/**
 * POI remote service implementation
 */
internal class PoiRepositoryImpl : PoiRemoteService {
    /**
     * Reads the shared instance first and creates it under the lock with a recheck, so every
     * repository uses the same cached client.
     */
    private val httpComponent = HttpComponent.instance ?: synchronized(HttpComponent.lock) {
        HttpComponent.instance ?: HttpComponent().also { HttpComponent.instance = it }
    }

    override suspend fun getPoisByBounds(
        query: String?, bounds: Bounds, page: Int, pageSize: Int
    ): Result<List<Poi>> {
        val bbox = bounds.toParameter()
        // pageSize fills the offset position, so the "offset" query parameter carries the page
        // size.
        return executePoiSearchByOptions(query, bbox, pageSize, page)
    }

    override suspend fun getRichPoiById(id: String): Poi? {
        // A failure and an empty list both give null; only the first poi is returned.
        return executePoiSearchByIds(id).getOrNull()?.firstOrNull()
    }

    suspend fun executePoiSearchByOptions(
        keywords: String?, bbox: String?, offset: Int, page: Int,
    ): Result<List<Poi>> = runCatching {
        httpComponent.getClient().get(Url(mapApiUrl("bms/api/v5/pois"))) {
            // Null or empty keywords and bbox are left out, while offset and page are always sent.
            if (!keywords.isNullOrEmpty()) {
                parameter("keywords", keywords)
            }
            if (!bbox.isNullOrEmpty()) {
                parameter("bbox", bbox)
            }
            parameter("offset", offset)
            parameter("page", page)
        }
            .takeIf { it.status == HttpStatusCode.Companion.OK }
            ?.body<ResponseShell<PagingPoi>>()
            ?.result?.pois ?: emptyList()
    }

    suspend fun executePoiSearchByIds(
        id: String
    ): Result<List<Poi>> = runCatching {
        // The single-id endpoint is parsed with the same paging shape as the search.
        httpComponent.getClient()
            .get(Url(mapApiUrl("bms/api/v5/pois/$id")))
            .takeIf { it.status == HttpStatusCode.Companion.OK }
            ?.body<ResponseShell<PagingPoi>>()
            ?.result?.pois ?: emptyList()
    }
}
