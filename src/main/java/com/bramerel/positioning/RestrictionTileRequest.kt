package com.bramerel.positioning

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The answer to one restriction tile request: stored in the cache, or reported to its listeners.
 */
class RestrictionTileRequest(private val cache: MultiPolygonCache, private val tile: TileKey, tag: String) : ApiCallback(tag) {
    override fun onRequestSuccess(response: Response<*>) {
        (response.body() as ResponseBody?)?.let { cache.parseResponse(tile, it) }
    }

    override fun onRequestError(kind: ErrorKind, str: String) {
        cache.eventListeners.forEach { (it as BarrierTileManager).notifyListeners(kind) }
    }
}
