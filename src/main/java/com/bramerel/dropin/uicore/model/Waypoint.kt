package com.bramerel.dropin.uicore.model

interface Waypoint {
    /**
     * A list of pairs keeps order and allows repeated keys and null values.
     */
    fun toQueryString(): List<Pair<String, Any?>>
}
