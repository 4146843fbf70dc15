package com.bramerel.dropin.uicore.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 含 i18n 的名称，含七种常用语言及默认语言
 * @property default 默认语言
 */
@Serializable
data class StringsWithLanguage(
    @SerialName("default")
    val default: String?,
    val en: String? = null,
    val ja: String? = null,
    val ko: String? = null,
    @SerialName("zh-Hans")
    val zhHans: String? = null,
    @SerialName("zh-Hant")
    val zhHant: String? = null,
    @SerialName("zh-Hant-TW")
    val zhHantTW: String? = null,
    val ar: String? = null,
)
