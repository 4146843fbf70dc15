/*
 * Pairs a list of Poi items with an integer total, serializable through kotlinx.serialization.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class PagingPoi(
    val pois: List<Poi>,
    val total: Int
)
