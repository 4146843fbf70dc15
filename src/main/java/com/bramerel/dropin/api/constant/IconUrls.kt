/*
 * Holds two non-null icon URL strings, compared and copied by value.
 */
package com.bramerel.dropin.api.constant

data class IconUrls(
    val url: String,
    val defaultUrl: String
) {
}
