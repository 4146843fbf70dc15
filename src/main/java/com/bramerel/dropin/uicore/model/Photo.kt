/*
 * Holds one photo's metadata, decoded and encoded with kotlinx.serialization.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

/**
 * Only id is required; any other field missing from the input decodes as null.
 */
@Serializable
data class Photo(
    val aspectRatio: String? = null,
    val coordinates: Coordinates? = null,
    val dateAdded: String? = null,
    val id: String,
    val photoBy: String? = null,
    val photoSizes: PhotoSizes? = null,
    val source: String? = null,
    val type: String? = null
)
