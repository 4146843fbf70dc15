/*
 * Holds theme corner sizes for buttons, images, the search bar, bottom sheets and popup cards,
 * each defaulting when a serialized theme omits it.
 */
package com.bramerel.dropin.uicore.api.theme

import com.bramerel.dropin.uicore.serializer.DoubleSerializer
import kotlinx.serialization.Serializable

/**
 * Every field is encoded through DoubleSerializer instead of the built-in Double serializer.
 */
@Serializable
data class DIShapes(
    @Serializable(with = DoubleSerializer::class)
    val buttonShapeCornerSize: Double = 8.0,

    @Serializable(with = DoubleSerializer::class)
    val imageShapeCornerSize: Double = 4.0,

    @Serializable(with = DoubleSerializer::class)
    val searchBarShapeCornerSize: Double = 10.0,

    @Serializable(with = DoubleSerializer::class)
    val bottomSheetShapeCornerSize: Double = 16.0,

    @Serializable(with = DoubleSerializer::class)
    val popupCardShapeCornerSize: Double = 16.0,
)
