/*
 * Defines language tag strings and an enum of language choices, whose DEFAULT entry has no tag
 * constant here.
 */
package com.bramerel.dropin.uicore.model

const val LANGUAGE_CODE_ARABIC = "ar"
const val LANGUAGE_CODE_ENGLISH = "en"
const val LANGUAGE_CODE_JAPANESE = "ja"
const val LANGUAGE_CODE_KOREAN = "ko"
/**
 * Script subtags Hans and Hant separate Simplified from Traditional Chinese.
 */
const val LANGUAGE_CODE_SIMPLIFIED_CHINESE = "zh-Hans"
const val LANGUAGE_CODE_TRADITIONAL_CHINESE = "zh-Hant"
const val LANGUAGE_CODE_TRADITIONAL_CHINESE_TW = "zh-Hant-TW"

enum class LanguageOption {
    DEFAULT,
    EN,
    JA,
    KO,
    AR,
    ZH_HANT,
    ZH_HANT_TW,
    ZH_HANS
}
