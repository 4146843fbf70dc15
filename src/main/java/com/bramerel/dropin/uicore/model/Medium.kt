/*
 * Serializable image with its pixel dimensions and url.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Medium(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String
)
