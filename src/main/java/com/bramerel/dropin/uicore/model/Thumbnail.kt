/*
 * Holds a thumbnail's pixel size and url; with no defaults, decoding fails when any field is
 * missing.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Thumbnail(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String
)
