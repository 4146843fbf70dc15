package com.bramerel.dropin.uicore.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Map display behavior mode when sharing a venue
 */
@Serializable
enum class ShareDisplayMode {
    /**
     * Don't show any tooltip or location marker on map
     */
    @SerialName("none")
    NONE,
    
    /**
     * Show venue info as tooltip on the map and move the map to the venue position
     */
    @SerialName("infoLocation")
    INFO_LOCATION,
    
    /**
     * Show both the venue info and the location
     */
    @SerialName("both")
    BOTH
}
