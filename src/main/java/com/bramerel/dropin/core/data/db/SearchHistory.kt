/*
 * Holds a POI picked from search, with its building name and add time.
 */
package com.bramerel.dropin.core.data.db

import com.bramerel.dropin.uicore.model.Poi

data class SearchHistory(
    var poiId: String,
    var poi: Poi,
    var buildingName: String,
    var addTime: Long
)
