package com.bramerel.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.io.File
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.pow
import kotlin.math.sinh

/**
 * Part of the map server's stand-in (MapServer): the endpoints that the positioning SDK
 * (com/bramerel/positioning, its PositioningApi, BuildingApi and FileUploadService) calls, served
 * from the "positioning" section of the venue data and the floors of its venues.
 * - bts/v4/sdk/positioning, bts/v4/sdk/given-floors (POST {wifiDataList:[{bssid,rssi}], floorIdList?}):
 *   the posted BSSIDs are looked up in the access-point table; the floor whose known access points
 *   weigh most (each 10^(rssi/20), so 6 dB more counts twice) wins, and its access points come back
 *   as latLons whose probabilities are those weights, normalised: the SDK's fix is their
 *   RSSI-weighted mean. No known access point (on the given floors): an empty body, no fix.
 * - bts/v1/indoor-positioning-availability?buildingId=: the building's floors that have access points.
 * - smsis/api/v1/building/{id}, .../building/outlines/level/{id}/{level}, .../building/io-outlines/ids?bbox=,
 *   .../building/io-outlines/{id}; {escalators,elevators,stairs,ramps,gates}/{id}; v2/si-buildings/{id}/state,
 *   pressure-infos/{id}/state, pressure-infos/{id}; barrier-tiles (walls as lines) and restriction-tiles
 *   (the floor's walkable area) /{z}/{x}/{y}/{level}, the features that reach into that tile.
 * - smsis/api/v1/files (multipart): each part is stored under [uploads] at the path its name gives.
 * An unknown building gets 404.
 */
internal class PositioningService(venues: JsonObject, private val uploads: File) {
    private val data = venues.getAsJsonObject("positioning")
    private val buildings = data.getAsJsonArray("buildings").map { it.asJsonObject }.associateBy { it.get("id").asString }
    private val accessPoints = data.getAsJsonArray("accessPoints").map { it.asJsonObject }

    /** Each building's venue id and floors (id, ordinal, code, type), from the venues. */
    private val venueOf = HashMap<String, String>()
    private val floorsOf = HashMap<String, List<JsonObject>>()

    init {
        for (venue in venues.getAsJsonArray("venues").map { it.asJsonObject }) {
            for (building in venue.getAsJsonArray("buildings").map { it.asJsonObject }) {
                val id = building.get("id").asString
                venueOf[id] = venue.get("id").asString
                floorsOf[id] = building.getAsJsonArray("floors").map { floor ->
                    JsonObject().apply {
                        for (key in listOf("id", "ordinal", "code")) add(key, floor.asJsonObject.get(key))
                        addProperty("type", floor.asJsonObject.get("type")?.asString ?: "FLOOR")
                    }
                }
            }
        }
    }

    fun bts(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/bts/")
        when (path) {
            "v4/sdk/positioning", "v4/sdk/given-floors" -> {
                val body = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
                val floorIds = body.getAsJsonArray("floorIdList")?.map { it.asString }?.toSet()
                send(exchange, 200, fix(body.getAsJsonArray("wifiDataList") ?: JsonArray(), floorIds))
            }
            "v1/indoor-positioning-availability" -> {
                val id = query(exchange)["buildingId"]
                if (id == null || id !in buildings) return send(exchange, 404, null)
                val withAccessPoints = accessPoints.filter { it.get("buildingId").asString == id }.map { it.get("floorId").asString }
                send(exchange, 200, JsonArray().apply { floorsOf.getValue(id).map { it.get("id").asString }
                    .filter { it in withAccessPoints }.forEach { add(it) } })
            }
            else -> send(exchange, 404, null)
        }
    }

    /** Paths under smsis/api/ that name a building (group 1), and what each answers from its data. */
    private val routes: List<Pair<Regex, (String, JsonObject) -> JsonElement?>> = listOf(
        route("v1/building/outlines/level/([^/]+)/[^/]+") { _, building -> outline(building) },
        route("v1/building/io-outlines/([^/]+)") { id, building ->
            JsonObject().apply {
                add("shape", outline(building))
                add("floorIds", JsonArray().apply { floorsOf.getValue(id).forEach { add(it.get("id")) } })
                addProperty("outlineType", "BUILDING")
            }
        },
        route("v1/building/([^/]+)") { id, _ ->
            JsonObject().apply {
                addProperty("venueId", venueOf[id])
                addProperty("id", id)
                add("floors", JsonArray().apply { floorsOf.getValue(id).forEach { add(it) } })
            }
        },
        route("v2/si-buildings/([^/]+)/state") { _, building -> building.get("siState") },
        route("v1/pressure-infos/([^/]+)/state") { _, building -> building.get("piState") },
        route("v1/pressure-infos/([^/]+)") { _, building -> JsonObject().apply { add("pressureMap", building.get("pressureMap")) } },
    ) + listOf("escalators", "elevators", "stairs", "ramps", "gates").map { kind ->
        route("v1/$kind/([^/]+)") { _, building -> building.get(kind) }
    }

    private fun route(pattern: String, answer: (String, JsonObject) -> JsonElement?) = Regex(pattern) to answer

    fun smsis(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/smsis/api/").trimEnd('/')
        if (path == "v1/files") return upload(exchange)
        if (path == "v1/building/io-outlines/ids") {
            val (west, south, east, north) = query(exchange).getValue("bbox").split(",").map { it.toDouble() }
            return send(exchange, 200, JsonArray().apply {
                buildings.filter { (_, b) -> intersects(ring(b.getAsJsonArray("outline")), west, south, east, north) }.keys.forEach { add(it) }
            })
        }
        TILE.matchEntire(path)?.let { return tile(exchange, it) }
        for ((pattern, answer) in routes) {
            val id = pattern.matchEntire(path)?.groupValues?.get(1) ?: continue
            val reply = buildings[id]?.let { answer(id, it) }
            return send(exchange, if (reply == null) 404 else 200, reply)
        }
        send(exchange, 404, null)
    }

    private fun fix(wifiList: JsonArray, floorIds: Set<String>?): JsonObject {
        val rssiOf = wifiList.associate { it.asJsonObject.get("bssid").asString.lowercase() to it.asJsonObject.get("rssi").asDouble }
        val heard = accessPoints.filter { ap ->
            ap.get("bssid").asString.lowercase() in rssiOf && (floorIds == null || ap.get("floorId").asString in floorIds)
        }.map { it to 10.0.pow(rssiOf.getValue(it.get("bssid").asString.lowercase()) / 20) }
        val best = heard.groupBy { (ap, _) -> ap.get("buildingId").asString to ap.get("floorId").asString }
            .maxByOrNull { (_, aps) -> aps.sumOf { it.second } } ?: return JsonObject()
        val (buildingId, floorId) = best.key
        val total = best.value.sumOf { it.second }
        return JsonObject().apply {
            addProperty("venueId", venueOf[buildingId])
            addProperty("buildingId", buildingId)
            add("floor", floorsOf[buildingId]?.firstOrNull { it.get("id").asString == floorId })
            add("latLons", JsonArray().apply {
                best.value.forEach { (ap, weight) ->
                    add(JsonObject().apply {
                        add("lat", ap.get("lat"))
                        add("lon", ap.get("lon"))
                        addProperty("probability", weight / total)
                    })
                }
            })
        }
    }

    /** Tile z/x/y (Web Mercator) of a floor: its walls, or its walkable area, where they reach into the tile. */
    private fun tile(exchange: HttpExchange, match: MatchResult) {
        val walls = match.groupValues[1] == "barrier"
        val (z, x, y) = match.groupValues.subList(2, 5).map { it.toInt() }
        val level = match.groupValues[5]
        val n = 2.0.pow(z)
        val west = x / n * 360 - 180
        val east = (x + 1) / n * 360 - 180
        val north = atan(sinh(PI * (1 - 2 * y / n))) * 180 / PI
        val south = atan(sinh(PI * (1 - 2 * (y + 1) / n))) * 180 / PI
        val features = JsonArray()
        for ((id, building) in buildings) {
            if (floorsOf[id]?.none { it.get("id").asString == level } != false) continue
            val line = (if (walls) building.getAsJsonObject("walls").getAsJsonArray(level) else building.getAsJsonArray("outline"))
                ?: continue
            if (!intersects(ring(line), west, south, east, north)) continue
            features.add(JsonObject().apply {
                addProperty("type", "Feature")
                add("properties", JsonObject().apply { addProperty("building_id", id) })
                add("geometry", JsonObject().apply {
                    if (walls) {
                        addProperty("type", "LineString")
                        add("coordinates", line)
                    } else {
                        addProperty("type", "Polygon")
                        add("coordinates", JsonArray().apply { add(line) })
                    }
                })
            })
        }
        send(exchange, 200, features)
    }

    /** The building's outline as a FeatureCollection of one MultiPolygon. */
    private fun outline(building: JsonObject) = JsonObject().apply {
        addProperty("type", "FeatureCollection")
        add("features", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("type", "Feature")
                add("properties", JsonObject())
                add("geometry", JsonObject().apply {
                    addProperty("type", "MultiPolygon")
                    add("coordinates", JsonArray().apply { add(JsonArray().apply { add(building.getAsJsonArray("outline")) }) })
                })
            })
        })
    }

    private fun ring(coordinates: JsonArray) = coordinates.map { it.asJsonArray[0].asDouble to it.asJsonArray[1].asDouble }

    /** Whether the line's bounding box meets the box. */
    private fun intersects(points: List<Pair<Double, Double>>, west: Double, south: Double, east: Double, north: Double) =
        points.minOf { it.first } <= east && points.maxOf { it.first } >= west &&
            points.minOf { it.second } <= north && points.maxOf { it.second } >= south

    /** Stores each part of a multipart/form-data body under [uploads], at the path its name gives. */
    private fun upload(exchange: HttpExchange) {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (exchange.requestMethod != "POST" || boundary.isNullOrEmpty()) return send(exchange, 400, null)
        val body = exchange.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1) // one char a byte, so indices are byte offsets
        val delimiter = "--$boundary"
        var start = text.indexOf(delimiter)
        var stored = 0
        while (start >= 0) {
            val headersStart = start + delimiter.length + 2
            if (text.startsWith("--", start + delimiter.length)) break
            val headersEnd = text.indexOf("\r\n\r\n", headersStart)
            val next = text.indexOf("\r\n$delimiter", headersEnd)
            if (headersEnd < 0 || next < 0) return send(exchange, 400, null)
            val name = Regex("name=\"([^\"]*)\"").find(text.substring(headersStart, headersEnd))?.groupValues?.get(1)
            if (name == null || name.split("/").any { it == ".." }) return send(exchange, 400, null)
            File(uploads, name).apply { parentFile.mkdirs() }.writeBytes(body.copyOfRange(headersEnd + 4, next))
            stored++
            start = next + 2
        }
        send(exchange, 200, JsonObject().apply {
            addProperty("code", 0)
            addProperty("message", "$stored files stored")
        })
    }

    private companion object {
        val TILE = Regex("v1/(restriction|barrier)-tiles/(\\d+)/(\\d+)/(\\d+)/([^/]+)")
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.query?.split("&")?.filter { it.contains("=") }
            ?.associate { it.substringBefore("=") to it.substringAfter("=") } ?: emptyMap()

    private fun send(exchange: HttpExchange, status: Int, reply: JsonElement?) {
        val bytes = (reply ?: JsonObject().apply { addProperty("message", "not found") }).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
