/*
 * A serializable URL with its pixel height and width; no field has a default, so decoding requires
 * all three.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class Original(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String
)
