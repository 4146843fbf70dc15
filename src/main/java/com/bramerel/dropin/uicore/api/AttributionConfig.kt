/*
 * Serializable pair of optional attribution text and link URL.
 */
package com.bramerel.dropin.uicore.api

import kotlinx.serialization.Serializable

@Serializable
class AttributionConfig(
    val text: String?,
    val url: String?
)
