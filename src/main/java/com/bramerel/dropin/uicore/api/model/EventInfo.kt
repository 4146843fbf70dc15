package com.bramerel.dropin.uicore.api.model

import kotlinx.serialization.Serializable

/**
 * Event information data class
 */
@Serializable
data class EventInfo(
    val eventId: String,
    val venueId: String,
    val eventName: String
)
