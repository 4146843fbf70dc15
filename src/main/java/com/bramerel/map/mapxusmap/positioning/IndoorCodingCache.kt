/*
 * Remembers the last indoor floor ordinal process-wide; null updates leave it unchanged.
 */
package com.bramerel.map.mapxusmap.positioning

object IndoorCodingCache {

    var lastIndoorOrdinal: Int = 0
        private set

    internal fun setLastIndoorOrdinal(ordinal: Int?) {
        ordinal?.let { lastIndoorOrdinal = it }
    }
}
