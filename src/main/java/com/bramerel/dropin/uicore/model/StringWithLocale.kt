package com.bramerel.dropin.uicore.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a string value that may be localized in different languages.
 */
@Serializable
data class StringWithLocale(
    /**
     * The default string value.
     */
    val default: String? = null,
    
    /**
     * English localized content.
     */
    val en: String? = null,
    
    /**
     * Japanese localized content.
     */
    val ja: String? = null,
    
    /**
     * Korean localized content.
     */
    val ko: String? = null,
    
    /**
     * Arabic localized content.
     */
    val ar: String? = null,
    
    /**
     * Simplified Chinese localized content ("zh-Hans").
     */
    @SerialName("zh-Hans")
    val zhHans: String? = null,
    
    /**
     * Traditional Chinese localized content ("zh-Hant").
     */
    @SerialName("zh-Hant")
    val zhHant: String? = null,
    
    /**
     * Traditional Chinese (Taiwan) localized content ("zh-Hant-TW").
     */
    @SerialName("zh-Hant-TW")
    val zhHantTW: String? = null
)
