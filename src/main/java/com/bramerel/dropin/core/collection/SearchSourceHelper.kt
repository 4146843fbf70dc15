/*
 * Records whether a search began from a building or a venue, and each setter clears both flags
 * first. getSource only reads, so repeated calls return the same label, or null when neither flag
 * is set.
 */
package com.bramerel.dropin.core.collection

data class SearchSourceHelper(
    private var isFromBuilding: Boolean = false,
    private var isFromVenue: Boolean = false
) {

    fun setFromVenue() {
        setAllFalse()
        isFromVenue = true
    }

    fun setFromBuilding() {
        setAllFalse()
        isFromBuilding = true
    }

    fun getSource(): String? {
        return when {
            isFromBuilding -> "building"
            isFromVenue -> "venue"
            else -> null
        }
    }

    private fun setAllFalse() {
        isFromBuilding = false
        isFromVenue = false
    }
}
