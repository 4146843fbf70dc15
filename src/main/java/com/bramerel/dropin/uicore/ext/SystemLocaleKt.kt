package com.bramerel.dropin.uicore.ext

import java.util.Locale

/**
 * Reflects Locale.setDefault, so it follows a language applied with applyLanguage.
 */
fun getSystemLanguageTag(): String {
    return Locale.getDefault().toLanguageTag() // e.g. "en-US", "zh-Hant-TW", "zh-CN"
}
