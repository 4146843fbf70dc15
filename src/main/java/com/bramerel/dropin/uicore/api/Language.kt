/*
 * Enumerates selectable languages, with a system-default entry and separate Hong Kong and Taiwan
 * Traditional Chinese variants.
 */
package com.bramerel.dropin.uicore.api

enum class Language {
    SystemLanguage,
    English,
    Japanese,
    Korean,
    Arabic,
    SimplifiedChinese,
    TraditionalChinese,
    TraditionalChineseHK,
    TraditionalChineseTW,
}
