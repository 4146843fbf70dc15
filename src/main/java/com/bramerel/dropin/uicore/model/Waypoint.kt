package com.bramerel.dropin.uicore.model

interface Waypoint {
    /**
     * A list of pairs keeps order and allows repeated keys.
     */
    fun toQueryString(): List<Pair<String, Any>>
}
