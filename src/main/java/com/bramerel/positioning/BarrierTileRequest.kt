package com.bramerel.positioning

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The answer to one barrier tile request: stored in the cache, or reported to its listeners.
 */
class BarrierTileRequest(private val cache: BarrierTileCache, private val tile: TileKey, tag: String) : ApiCallback(tag) {
    override fun onRequestSuccess(response: Response<*>) {
        (response.body() as ResponseBody?)?.let { cache.parseResponse(tile, it) }
    }

    override fun onRequestError(kind: ErrorKind, str: String) {
        cache.eventListeners.forEach { (it as BarrierTileManager).notifyListeners(kind) }
    }
}
