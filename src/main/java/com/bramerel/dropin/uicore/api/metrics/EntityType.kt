package com.bramerel.dropin.uicore.api.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the type of entity that was clicked.
 *
 * @see com.bramerel.dropin.uicore.api.metrics.EntityClickData.type
 *
 */
@Serializable
enum class EntityType {
    /**
     * Serialized values come from these lower-case names, so renaming a constant keeps the encoded
     * form.
     */
    @SerialName("poi")
    POI,

    @SerialName("building")
    BUILDING,

    @SerialName("event")
    EVENT,

    @SerialName("custom")
    CUSTOM
}
