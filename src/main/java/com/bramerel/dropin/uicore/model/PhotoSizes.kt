/*
 * Serializable set of optional photo size variants; each defaults to null, so fields absent from
 * the input decode as null.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class PhotoSizes(
    val large: Large? = null,
    val medium: Medium? = null,
    val original: Original? = null,
    val small: Small? = null,
    val thumbnail: Thumbnail? = null,
    val xlarge: Xlarge? = null,
    val xxlarge: XXlarge? = null
)
