/*
 * Serializable record of a URL with its pixel height and width.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Large(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String,
)
