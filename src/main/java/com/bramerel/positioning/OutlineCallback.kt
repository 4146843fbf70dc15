/*
 * Handles responses of the outline query. Both the success and error callbacks hand their work to
 * loader.execute. parseOutline reads a JSON body with shape, floorIds and outlineType. It builds
 * an IoOutline from the first feature's MultiPolygon, stores it as latest and then notifies the
 * cache. Every parse failure, including a null, blank or empty-object body or any exception,
 * reports DATA_PARSE_ERROR, while request errors pass their own kind through reportError.
 */
package com.bramerel.positioning

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.MultiPolygon
import retrofit2.Response

/**
 * Callback for Retrofit2 to handle the response of outline query API.
 */
internal class OutlineCallback internal constructor(
    private val loader: OutlineCache,
    private val buildingId: NamedToggle,
    tag: String
) : ApiCallback(tag) {

    override fun onRequestSuccess(response: Response<*>) {
        loader.execute { parseOutline(response, loader, buildingId) }
    }

    override fun onRequestError(kind: ErrorKind, message: String?) {
        loader.execute { reportError(loader, kind) }
    }
}

/**
 * use closes the body when it is not null, on every path including exceptions.
 */
private fun parseOutline(response: Response<*>, cache: OutlineCache, buildingId: NamedToggle) {
    (response.body() as ResponseBody?).use { body ->
        body?.run {
            try {
                val bodyText = string()
                if (bodyText.isNotBlank()) {
                    // Text that is not valid JSON yields false here, so it reaches the second
                    // parse, which throws and is caught below as DATA_PARSE_ERROR; a body of {}
                    // yields true and is reported at once.
                    val isEmpty = try {
                        JsonParser.parseString(bodyText).asJsonObject.entrySet().isEmpty()
                    } catch (e: JsonParseException) {
                        false
                    }
                    if (!isEmpty) {
                        val jsonObject = JsonParser.parseString(bodyText).asJsonObject
                        val shape = FeatureCollection.fromJson(jsonObject.get("shape").toString())
                        val array = jsonObject.getAsJsonArray("floorIds")
                        val floorIds = ArrayList<String>(array.size())
                        array.forEach { e -> floorIds.add(e.asString) }
                        val outlineType = jsonObject.get("outlineType").asString
                        // Only the first feature is used. An empty collection, a missing field or
                        // a geometry that is not a MultiPolygon throws and becomes
                        // DATA_PARSE_ERROR.
                        val multiPolygon: MultiPolygon = shape.features()!!.first().geometry() as MultiPolygon
                        // 解析地图数据并进行通知
                        val entity = IoOutline(buildingId, floorIds, outlineType, multiPolygon)
                        // The outline is stored before onOutlineLoaded runs, so the store already
                        // holds it when the cache is notified.
                        cache.store.putLatest(entity)
                        cache.onOutlineLoaded(entity)
                    } else {
                        cache.onError(ErrorKind.DATA_PARSE_ERROR)
                    }
                } else {
                    cache.onError(ErrorKind.DATA_PARSE_ERROR)
                }
            } catch (e: Exception) {
                cache.onError(ErrorKind.DATA_PARSE_ERROR)
            }
        } ?: run {
            // A null response body is reported as a parse error.
            cache.onError(ErrorKind.DATA_PARSE_ERROR)
        }
    }
}

private fun reportError(cache: OutlineCache, kind: ErrorKind) {
    cache.onError(kind)
}
