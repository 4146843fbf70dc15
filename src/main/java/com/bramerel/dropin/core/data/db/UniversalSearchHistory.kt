/*
 * Holds one universal search history entry. historyId defaults to the creation time in
 * milliseconds, and searchTime defaults to historyId, so both are equal until updateSearchTime
 * moves searchTime forward.
 */
package com.bramerel.dropin.core.data.db

import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.uicore.model.Address
import com.bramerel.dropin.uicore.model.StringWithLocale

data class UniversalSearchHistory(
    val historyId: Long = System.currentTimeMillis(),
    val searchTag: String,
    val searchType: Int,
    var searchTime: Long = historyId,
    val rawData: String = "",
    val name: StringWithLocale?,
    val id: String,
    val imageUrl: String? = null,
    val iconUrl : IconUrls? = null,
    val category: String? = null,
    val venueId : String? = null,
    val venueName : StringWithLocale? = null,
    val buildingId : String? = null,
    val buildingName : StringWithLocale? = null,
    val floor : String? = null,
    val address: Address? = null,
    val region: String? = null,
    val country: String? = null,
    val locationId : String? = null,
) {

    /**
     * Only searchTime changes, so historyId keeps the first-use time. Since searchTime is a
     * constructor property of a data class, equals and hashCode change with it.
     */
    fun updateSearchTime() {
        searchTime = System.currentTimeMillis()
    }
}
