package com.bramerel.dropin.uicore.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CopyrightConfig constructor(val alpha: Float, @SerialName(value = "imageRes")
val imageUrl: String?, val imageWidth: Int, val imageHeight: Int) {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || CopyrightConfig::class.java != other.javaClass) return false
        other as CopyrightConfig
        return alpha == other.alpha &&
                imageWidth == other.imageWidth && imageHeight == other.imageHeight &&
                imageUrl == other.imageUrl
    }

    public override fun hashCode(): Int {
        // Standard 31-multiplier fold; a null imageUrl contributes 0, which keeps hashCode
        // consistent with equals.
        var hashCode: Int = alpha.hashCode()
        hashCode = 31 * hashCode + imageWidth
        hashCode = 31 * hashCode + imageHeight
        return (31 * hashCode + (imageUrl?.hashCode() ?: 0))
    }
}
