/*
 * Serializable record of a category's code and name, optionally tied to a venue or building.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

/**
 * Because venueId and buildingId default to null, decoding still succeeds when either field is
 * absent.
 */
@Serializable
data class CategoryInfo (
    val category: String,
    val categoryName: String,
    val venueId: String? = null,
    val buildingId: String? = null,
)
