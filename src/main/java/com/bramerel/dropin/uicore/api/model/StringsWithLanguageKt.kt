/*
 * Returns a new StringsWithLanguage in which each of the eight language fields has been run
 * through encodeBase64.
 */
@file:JvmName("StringsWithLanguageKt")

package com.bramerel.dropin.uicore.api.model

import com.bramerel.dropin.uicore.ext.encodeBase64

/**
 * The safe calls keep a null field null, so a missing language stays missing instead of being
 * encoded.
 */
fun StringsWithLanguage.base64Encode(): StringsWithLanguage {
    return StringsWithLanguage(
        default = default?.encodeBase64(),
        en = en?.encodeBase64(),
        zhHans = zhHans?.encodeBase64(),
        zhHant = zhHant?.encodeBase64(),
        ja = ja?.encodeBase64(),
        ko = ko?.encodeBase64(),
        zhHantTW = zhHantTW?.encodeBase64(),
        ar = ar?.encodeBase64(),
    )
}
