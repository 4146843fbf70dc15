/*
 * Builds a web address under WEB_URL for each route type by passing path segments and query pairs
 * to buildWebUrlImpl. Detail routes give a type segment and then their id. The landing page gives
 * an optional venues pair. A navigation route gives a navigation segment plus pairs from its
 * points, and it checks location permissions through AppContextHolder's context first.
 */
package com.bramerel.dropin.uicore.navi

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.bramerel.dropin.uicore.model.CurrentLocationStartPoint
import com.bramerel.dropin.uicore.os.AppContextHolder
import com.bramerel.dropin.uicore.os.PermissionStatus

val WEB_URL = "https://native-v7.dropin.example"
/**
 * For example, VenueDetailRoute("v1") yields WEB_URL followed by /venue/v1, and the id is appended
 * unescaped.
 */
val VenueDetailRoute.webUrl: String
    get() =
        buildWebUrlImpl(
            domain = WEB_URL,
            paths = listOf("venue", this.venueId)
        )

val BuildingDetailRoute.webUrl: String
    get() =
        buildWebUrlImpl(
            domain = WEB_URL,
            paths = listOf("building", this.buildingId)
        )

val PoiDetailRoute.webUrl: String
    get() =
        buildWebUrlImpl(
            domain = WEB_URL,
            paths = listOf("poi", this.poiId)
        )

val EventDetailRoute.webUrl: String
    get() =
        buildWebUrlImpl(
            domain = WEB_URL,
            paths = listOf("event", this.eventId)
        )

val LandingPageRoute.webUrl: String
    get() {
        // Ids are joined by commas into a single pair, so ids a and b give ?venues=a,b, while an
        // empty list gives the bare WEB_URL.
        val parameters = buildList {
            if (venueIds.isNotEmpty()) {
                add(Pair("venues", venueIds.joinToString(",")))
            }
        }
        return buildWebUrlImpl(
            domain = WEB_URL,
            paths = emptyList(),
            parameters = parameters
        )
    }


val NavigationRoute.webUrl: String
    get() {
        // Any start point that is not a current-location start passes through unchanged. A
        // current-location start becomes null when there is no context or when either permission
        // is refused, so it adds no query pairs.
        val startPoint = if (startPoint is CurrentLocationStartPoint) {
            // The current location is only used when both location permissions are granted
            val context: Context? = AppContextHolder.context
            val permissionStatus = if (context != null) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") ==
                    PackageManager.PERMISSION_GRANTED
                ) PermissionStatus.AUTHORIZED else PermissionStatus.DENIED
            } else {
                PermissionStatus.DENIED
            }
            if (permissionStatus == PermissionStatus.DENIED) null else startPoint
        } else {
            startPoint
        }
        return buildWebUrlImpl(
            domain = WEB_URL,
            paths = buildList {
                add("navigation")
            },
            parameters = buildList {
                // Start pairs are written before destination pairs, and a null point adds nothing.
                startPoint?.let { addAll(it.toQueryString()) }
                destinationPoint?.let { addAll(it.toQueryString()) }
            }
        )
    }


private fun buildWebUrlImpl(
    isDebug: Boolean = false,
    domain: String,
    paths: List<String>,
    parameters: List<Pair<String, Any>>? = null
): String {
    return buildString {
        append(domain)
        // Each segment gets a leading slash, and an empty list leaves the domain unchanged.
        paths.forEach { path ->
            append("/")
            append(path)
        }
        val QUESTION_MARK = "?"
        val AND = "&"
        if (!parameters.isNullOrEmpty()) {
            append(QUESTION_MARK)
            parameters.forEachIndexed { index, pair ->
                val (key, value) = pair
                // Only these exact value classes are written, so a Long value is left out of the
                // query.
                if (value::class in listOf(Boolean::class, Int::class, Float::class, Double::class, String::class)) {
                    append("$key=$value")
                    if (index < parameters.lastIndex) {
                        append(AND)
                    }
                }
            }
        }
        // The debug flag follows the written parameters after an ampersand, or opens the query
        // with a question mark when there are none.
        if (isDebug) {
            append(if (!parameters.isNullOrEmpty()) AND else QUESTION_MARK)
            append("isDebug=${isDebug}")
        }
    }
}
