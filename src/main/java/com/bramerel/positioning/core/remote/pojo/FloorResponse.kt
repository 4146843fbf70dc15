/*
 * One floor, with its id, ordinal, code and type string.
 */
package com.bramerel.positioning.core.remote.pojo

data class FloorResponse(
    val id: String,
    val ordinal: Int,
    val code: String,
    val type: String,
)
