/*
 * Serializable floor description; restriction may be omitted from serialized input and then stays
 * null.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Floor(
    val code: String,
    val id: String,
    val ordinal: Int,
    val restriction: List<String>? = null,
    val signalMap: Boolean,
    val visualMap: Boolean,
)
