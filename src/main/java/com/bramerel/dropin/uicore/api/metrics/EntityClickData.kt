package com.bramerel.dropin.uicore.api.metrics

import kotlinx.serialization.Serializable

/**
 * The EntityClickData class represents the data related to a click on an entity.
 *
 * This class contains information about the type, ID, and name of the entity that was clicked.
 *
 * @property type The type of entity that was clicked. It is of type EntityType.
 * @property id The ID of the entity that was clicked.
 * @property name The name of the entity that was clicked.
 */
@Serializable
data class EntityClickData(

    // The type of entity that was clicked.
    val type: EntityType,

    // The ID of the entity that was clicked.
    val id: String?,

    // The name of the entity that was clicked.
    val name: String?
)
