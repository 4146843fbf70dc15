/*
 * Serializable image variant with its pixel height, pixel width and url.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Small(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String
)
