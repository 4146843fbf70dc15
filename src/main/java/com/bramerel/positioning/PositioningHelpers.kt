/*
 * Converts Wi-Fi positioning data between server and app forms. It builds fix requests from scans,
 * parses connector and gate JSON into model objects, turns weighted candidate coordinates into a
 * center and spread, and formats Retrofit error responses. estimatePosition produces the
 * WifiPositioningResult that buildCovariance, buildRecord and toLocation later read. Both spread
 * calculations use the same probability-weighted squared offsets and the same rule: when the two
 * axis variances differ by more than a factor of 100, both axes take the larger one.
 */
package com.bramerel.positioning

import Jama.Matrix
import com.google.gson.JsonObject
import com.bramerel.positioning.core.remote.pojo.FloorResponse
import com.bramerel.positioning.core.remote.pojo.GivenFloorsFixRequestBody
import com.bramerel.positioning.core.remote.pojo.LatLonProb
import com.bramerel.positioning.core.remote.pojo.WiFiData
import okhttp3.internal.toImmutableMap
import org.json.JSONException
import org.json.JSONObject
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import retrofit2.Response
import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sqrt

internal object PositioningHelpers {

    /**
     * Returns a diagonal 2x2 matrix of probability-weighted variances in squared degrees. The
     * offsets are measured from the stored center rather than from a center recomputed from the
     * candidates.
     */
    @JvmStatic fun buildCovariance(result: WifiPositioningResult): Matrix {
        var latSum = 0.0
        var lonSum = 0.0
        val lat0 = result.center.latitude()
        val lon0 = result.center.longitude()
        for (item in result.latLonProbList) {
            val p = item.probability
            val dlat = lat0 - item.lat
            val dlon = lon0 - item.lon
            latSum += p * dlat.pow(2)
            lonSum += p * dlon.pow(2)
        }
        // Use the larger variance for both axes when they differ by more than two orders of magnitude
        if ((log10(latSum) - log10(lonSum)).absoluteValue > 2) {
            latSum = latSum.coerceAtLeast(lonSum)
            lonSum = latSum
        }
        val latR = latSum
        val lonR = lonSum
        return Matrix(
            arrayOf(
                doubleArrayOf(latR, 0.0),
                doubleArrayOf(0.0, lonR)
            )
        )
    }

    fun buildFixRequest(reading: WifiReading, floors: List<LocationFix>): GivenFloorsFixRequestBody {
        // Builds one WiFiData per scanned access point, carrying its BSSID and RSSI. The floor
        // list is sent as each fix's source.
        val wifis = reading.macAddressSignalAttributesMap.keys.map {
            val signal = reading.macAddressSignalAttributesMap[it]!!
            WiFiData(it.bssid, signal.rssi)
        }
        return GivenFloorsFixRequestBody(wifis, floors.map { it.source })
    }

    /**
     * Joins the parsed error body and the HTTP status message as "body, status", or returns only
     * the status part when the body yields an empty string. Any exception while reading the
     * response becomes the returned text.
     */
    @JvmStatic fun errorMessage(response: Response<*>): String {
        return try {
            val responseBody = response.errorBody()
            val bodyMessage = if (responseBody == null) "" else extractErrorMessage(responseBody.string())
            val errorMsg = extractErrorMessage(response.raw().message)
            if (bodyMessage == "") errorMsg else "$bodyMessage, $errorMsg"
        } catch (e: Exception) {
            e.message ?: e.toString()
        }
    }

    fun extractErrorMessage(responseBody: String?): String {
        var body = responseBody
        if (body != null) {
            try {
                // Strip a leading byte order mark
                if (body.startsWith("\uFEFF")) {
                    body = body.substring(1)
                }
                JSONObject(body).getString("message")
            } catch (e: JSONException) {
                e.message
            }
        }
        return body ?: "Unknown error"
    }

    /**
     * Returns null when any key required for this type is absent. Elevators need neither
     * v_direction nor bearing, so those two values come out null for them.
     */
    @JvmStatic fun parseConnector(type: ConnectorType, json: JsonObject): Connector? {
        val requiredKeys = when (type) {
            ConnectorType.ELEVATOR -> listOf(
                "entrance_center",
                "next",
                "id",
                "building_id",
                "level_id",
                "connector_type"
            )
            else -> listOf(
                "entrance_center",
                "next",
                "id",
                "building_id",
                "level_id",
                "connector_type",
                "v_direction",
                "bearing"
            )
        }

        requiredKeys.forEach {
            if (!json.has(it)) {
                checkRequiredKeys(
                    type.toString(),
                    json,
                    requiredKeys,
                )
                return null
            }
        }
        val centerPlace =
            Point.fromJson(json["entrance_center"].toString())
        val requiredTags = mutableMapOf<String, String>()
        // Each "next" entry maps its id to its level_id. An elevator also adds its own id and
        // level, so its tag map includes the elevator itself.
        json.get("next").asJsonArray.forEach {
            requiredTags[it.asJsonObject["id"].asString] =
                it.asJsonObject["level_id"].asString
        }
        if (type == ConnectorType.ELEVATOR) {
            requiredTags[json["id"].asString] = json["level_id"].asString
        }
        // Elevator doesn't need v_direction and bearing
        val vDirection =
            if (type == ConnectorType.ELEVATOR) null else Direction.valueOf(
                json["v_direction"].asString.uppercase(Locale.getDefault())
            )
        // A missing to_outdoor key means false.
        val toOutdoor =
            if (json.has("to_outdoor")) json["to_outdoor"].asBoolean else false
        // The connector's type is read from connector_type in the JSON, not taken from the type
        // argument. Both enum names are upper-cased first, and Kotlin's valueOf throws
        // IllegalArgumentException for an unknown name. The bearing is normalised with
        // GeoMath.normalizeAngle360.
        return Connector(
            json["id"].asString,
            IndoorFloorId(
                json["level_id"].asString,
                json["building_id"].asString
            ),
            centerPlace!!,
            if (type == ConnectorType.ELEVATOR) null else GeoMath.normalizeAngle360(
                json["bearing"].asString.toFloat()
            ),
            vDirection,
            ConnectorType.valueOf(json["connector_type"].asString.uppercase(Locale.getDefault())),
            requiredTags.toImmutableMap(),
            toOutdoor
        )
    }

    @JvmStatic fun parseGate(json: JsonObject): Gate? {
        val requiredKeys = listOf(
            "id",
            "level_id",
            "building_id",
            "center",
            "shape",
            "bearing"
        )
        requiredKeys.forEach {
            if (!json.has(it)) {
                checkRequiredKeys("Gate", json, requiredKeys)
                return null
            }
        }
        val center = Point.fromJson(json["center"].toString())
        val shape = LineString.fromJson(json["shape"].toString())
        val id: String = json["id"].asString
        val fromLevelId: String = json["level_id"].asString
        val buildingId: String = json["building_id"].asString
        val from = IndoorFloorId(fromLevelId, buildingId)
        // The destination is indoor only when both to_level_id and to_building_id are present;
        // otherwise the gate leads to an OutdoorFloorId.
        val to: LocationFix = if (json.has("to_level_id") && json.has("to_building_id")) {
            val toLevelId: String = json["to_level_id"].asString
            val toBuildingId: String = json["to_building_id"].asString
            IndoorFloorId(toLevelId, toBuildingId)
        } else {
            OutdoorFloorId()
        }
        val bearing: Float = json["bearing"].asString.toFloat()
        return Gate(
            id,
            from,
            to,
            center!!,
            shape!!,
            bearing
        )
    }

    /**
     * The center is the probability-weighted sum of the candidate coordinates. The spread on each
     * axis is the square root of the weighted variance around that center, using the same
     * equalising rule as buildCovariance.
     */
    @JvmStatic fun estimatePosition(
        latLonProbList: List<LatLonProb>,
        buildingId: String,
        bestFloor: FloorResponse,
    ): WifiPositioningResult {
        var latT = 0.0
        var lonT = 0.0
        latLonProbList.forEach { (lat, lon, prob) ->
            latT += lat * prob
            lonT += prob * lon
        }
        val center = Point.fromLngLat(lonT, latT)
        var latSum = 0.0
        var lonSum = 0.0
        val lat0 = center.latitude()
        val lon0 = center.longitude()
        for (item in latLonProbList) {
            val p = item.probability
            val dlat = lat0 - item.lat
            val dlon = lon0 - item.lon
            latSum += p * dlat.pow(2)
            lonSum += p * dlon.pow(2)
        }
        // Use the larger variance for both axes when they differ by more than two orders of magnitude
        if ((log10(latSum) - log10(lonSum)).absoluteValue > 2) {
            latSum = latSum.coerceAtLeast(lonSum)
            lonSum = latSum
        }
        val pair = Pair(sqrt(latSum), sqrt(lonSum))
        val latR = pair.first
        val lonR = pair.second
        // The radius is three times the larger standard deviation, in degrees. For example,
        // standard deviations of 1e-4 and 2e-4 give a radius of 6e-4. That radius is passed with
        // zero coordinates to GeoMath.haversine to get the float area value stored in the result.
        val coefficient = 3
        val radius = latR.coerceAtLeast(lonR) * coefficient
        val area = GeoMath.haversine(0.0, 0.0, 0.0, radius).toFloat()
        return WifiPositioningResult(
            IndoorFloorId(bestFloor.id, buildingId),
            latLonProbList,
            area,
            center,
            pair
        )
    }

    fun checkRequiredKeys(message: String, json: JsonObject, jsonList: List<String>) {
        StringBuilder("$message(${json["id"]?.asString}) data missing: ")

        for (jsonKey in jsonList) {
            json.has(jsonKey)
        }
    }

    /**
     * Pairs the BluePoint built by toLocation with the original Wi-Fi result.
     */
    @JvmStatic fun buildRecord(result: WifiPositioningResult): PositioningResult = PositioningResult(toLocation(result), result)

    /**
     * The timestamp is the system time at the moment of the call.
     */
    @JvmStatic fun toLocation(result: WifiPositioningResult): BluePoint = BluePoint(
        result.floorId,
        result.center.latitude(),
        result.center.longitude(),
        result.accuracy,
        System.currentTimeMillis()
    )
}
