/*
 * Start point whose query parameters are always the single pair initialPage set to default.
 */
package com.bramerel.dropin.uicore.model

class CurrentLocationStartPoint() : StartPoint {
    override fun toQueryString(): List<Pair<String, Any>> = buildList {
        add("initialPage" to "default")
    }
}
