/*
 * Base64-encodes a string's UTF-8 bytes with the standard alphabet and padding.
 */
package com.bramerel.dropin.uicore.ext

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.text.Charsets

/**
 * The opt-in is required because kotlin.io.encoding.Base64 is marked experimental; for example,
 * "Hi" becomes "SGk=".
 */
@OptIn(ExperimentalEncodingApi::class)
fun String.encodeBase64(): String =
    Base64.encode(toByteArray(Charsets.UTF_8))
