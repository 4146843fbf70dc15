package com.bramerel.dropin.uicore.api

/**
 * Strategy for sorting POIs:
 * - [ByNameAlphabetically]: Sort by alphabetical POI name
 * - [ByOrdinalThenAlphabetically]: Sort by ordinal, then alphabetical
 */
enum class PoiSortingStrategy {
    ByNameAlphabetically,
    ByOrdinalThenAlphabetically,
}
