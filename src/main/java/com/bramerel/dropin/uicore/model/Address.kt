/*
 * Serializable address with a required default form and optional localized forms, each null when
 * missing from the input. The Chinese variants map to hyphenated keys such as "zh-Hant-TW".
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val default: DefaultAddress,
    val en: EnAddress? = null,
    val ja: JaAddress? = null,
    val ko: KoAddress? = null,
    val ar: ArAddress? = null,
    @SerialName("zh-Hans")
    val zhHans: ZhHansAddress? = null,
    @SerialName("zh-Hant")
    val zhHant: ZhHantAddress? = null,
    @SerialName("zh-Hant-TW")
    val zhHantTW: ZhHantTWAddress? = null
)
