/*
 * Holds a pixel height, pixel width and URL as one serializable immutable value.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class XXlarge(
    public val pixelHeight: Int,
    public val pixelWidth: Int,
    public val url: String
)
