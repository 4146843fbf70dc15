/*
 * Describes one keyword search history entry that can refer to a building, category, event or POI,
 * marked with an integer search type and a tag.
 */
package com.bramerel.dropin.core.data.db

import com.bramerel.dropin.core.beans.CategoryInfo
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi

data class KeywordSearchHistory(
    var buildingName: String? = "",
    var categoryInfo: CategoryInfo? = null,
    var eventId: String? = "",
    var event: Event? = null,
    var poiId: String? = "",
    var poi: Poi? = null,
    var searchTime: Long,
    val searchType: Int,
    val tag: String,
    var venueId: String = "",
    var buildingId: String = "",
    var building: Building? = null,
    val id: Long = System.currentTimeMillis()
) {
    /**
     * Only searchTime changes; id keeps its creation timestamp.
     */
    fun updateSearchTime() {
        searchTime = System.currentTimeMillis()
    }
}
