/*
 * Destination given by a poiId and sent as the single query pair "toPoi" to that id; outside code
 * builds it through createWith, because the constructor is internal.
 */
package com.bramerel.dropin.uicore.model

@ConsistentCopyVisibility
data class PoiDestinationPoint internal constructor(private val poiId: String) : DestinationPoint {

    init {
        // Empty or whitespace-only ids throw IllegalArgumentException, including through
        // createWith.
        require(poiId.isNotBlank()){"poiId must not be blank"}
    }

    override fun toQueryString(): List<Pair<String, Any>>  {
        return listOf("toPoi" to poiId)
    }

    companion object {
        fun createWith(poiId: String):PoiDestinationPoint {
            return PoiDestinationPoint(poiId)
        }
    }
}
