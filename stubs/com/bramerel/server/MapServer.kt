package com.bramerel.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Stand-in for the map server, which can't be had. It listens on 127.0.0.1 and serves the small
 * venue shipped as data (src/main/resources/com/bramerel/server/venue.json). So far it answers the
 * drop-in's searches (com/bramerel/dropin/uicore/remote), each as {code, message, result}:
 * - GET bms/api/v5/pois?keywords=&bbox=minLon,minLat,maxLon,maxLat&page=&offset= : the POIs whose name
 *   (in any language) contains the keywords and whose location lies in the box, a page of `offset` of
 *   them, as {pois, total};
 * - GET bms/api/v5/pois/<id> : that POI, in the same shape;
 * - GET bms/api/v5/venues/<id,...> : those venues, as {total, venues};
 * - GET bms/api/v5/venues?keywords= or ?center=lng,lat&distance=<m>, &page=&offset= : the venues whose
 *   name contains the keywords, or whose centre lies within the distance.
 * and the positioning SDK's bts/ and smsis/ endpoints (PositioningService), which store the uploaded
 * records under [uploads].
 *
 * Start it beside the app with `MapServer [port [uploads folder]]` (port 8310 by default, the one
 * that the app's resources name).
 */
class MapServer(port: Int = 0, val uploads: File = Files.createTempDirectory("map-server-uploads").toFile()) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val venue: JsonObject = MapServer::class.java.getResourceAsStream("venue.json")!!
        .reader().use { JsonParser.parseReader(it).asJsonObject }

    /** Base URL of this server, ending in "/". */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/bms/api/v5/pois") { exchange -> pois(exchange) }
        server.createContext("/bms/api/v5/venues") { exchange -> venues(exchange) }
        val positioning = PositioningService(venue, uploads)
        server.createContext("/bts/") { exchange -> positioning.bts(exchange) }
        server.createContext("/smsis/") { exchange -> positioning.smsis(exchange) }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun pois(exchange: HttpExchange) {
        val query = query(exchange)
        val all = venue.getAsJsonArray("pois").map { it.asJsonObject }
        val id = pathId(exchange, "/bms/api/v5/pois")
        val found = if (id != null) {
            all.filter { it.get("poiId").asString == id }
        } else {
            val box = query["bbox"]?.split(",")?.map { it.toDouble() }
            all.filter { poi -> nameContains(poi, query["keywords"]) && (box == null || inBox(poi, box)) }
        }
        val page = if (id != null) found else page(found, query)
        reply(exchange, JsonObject().apply {
            add("pois", JsonArray().apply { page.forEach { add(it) } })
            addProperty("total", found.size)
        })
    }

    private fun venues(exchange: HttpExchange) {
        val query = query(exchange)
        val all = venue.getAsJsonArray("venues").map { it.asJsonObject }
        val ids = pathId(exchange, "/bms/api/v5/venues")?.split(",")
        val found = when {
            ids != null -> all.filter { it.get("id").asString in ids }
            query["center"] != null -> {
                val (lng, lat) = query.getValue("center").split(",").map { it.toDouble() }
                val distance = query["distance"]?.toDouble() ?: 0.0
                all.filter { metres(lat, lng, centre(it)) <= distance }
            }
            else -> all.filter { nameContains(it, query["keywords"]) }
        }
        val page = if (ids != null) found else page(found, query)
        reply(exchange, JsonObject().apply {
            addProperty("total", found.size)
            add("venues", JsonArray().apply { page.forEach { add(it) } })
        })
    }

    private fun nameContains(item: JsonObject, keywords: String?): Boolean =
        keywords.isNullOrEmpty() || item.getAsJsonObject("name")?.entrySet()
            ?.any { (_, name) -> name.asString.contains(keywords, ignoreCase = true) } == true

    private fun inBox(poi: JsonObject, box: List<Double>): Boolean {
        val location = poi.getAsJsonObject("location") ?: return false
        val lat = location.get("lat").asDouble
        val lon = location.get("lon").asDouble
        return lon >= box[0] && lat >= box[1] && lon <= box[2] && lat <= box[3]
    }

    private fun centre(venue: JsonObject): Pair<Double, Double> {
        val bbox = venue.getAsJsonObject("bbox")
        return (bbox.get("maxLat").asDouble + bbox.get("minLat").asDouble) / 2 to
            (bbox.get("maxLon").asDouble + bbox.get("minLon").asDouble) / 2
    }

    /** Great-circle distance in metres from (lat, lng) to the given (lat, lon). */
    private fun metres(lat: Double, lng: Double, to: Pair<Double, Double>): Double {
        val (lat2, lon2) = to
        val dLat = Math.toRadians(lat2 - lat)
        val dLon = Math.toRadians(lon2 - lng)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * 6_371_000.0 * asin(sqrt(a))
    }

    /** Page `page` (from 1) of `offset` items; without them, all. */
    private fun page(items: List<JsonObject>, query: Map<String, String>): List<JsonObject> {
        val size = query["offset"]?.toInt() ?: return items
        val page = query["page"]?.toInt() ?: 1
        return items.drop((page - 1) * size).take(size)
    }

    private fun pathId(exchange: HttpExchange, base: String): String? =
        exchange.requestURI.path.removePrefix(base).trim('/').takeIf { it.isNotEmpty() }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery?.split("&")?.filter { it.contains("=") }?.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        } ?: emptyMap()

    private fun reply(exchange: HttpExchange, result: JsonElement) {
        val body = JsonObject().apply {
            addProperty("code", 0)
            addProperty("message", "ok")
            add("result", result)
        }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8310
            val server = args.getOrNull(1)?.let { MapServer(port, File(it)) } ?: MapServer(port)
            println("map server stand-in on ${server.url}, uploads in ${server.uploads}")
        }
    }
}
