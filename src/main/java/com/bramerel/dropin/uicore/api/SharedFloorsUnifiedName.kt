/*
 * Serializable pairing of a venue ID with one unified name held as StringsWithLanguage.
 */
package com.bramerel.dropin.uicore.api

import com.bramerel.dropin.uicore.api.model.StringsWithLanguage
import kotlinx.serialization.Serializable

@Serializable
data class SharedFloorsUnifiedName(
    val venueId: String,
    val unifiedName: StringsWithLanguage
)
