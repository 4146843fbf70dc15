package com.bramerel.positioning.api.positioning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A floor in venue or building.
 */
@Parcelize
data class BramerelFloor(
    /**
     * Get BramerelFloor id.
     *
     * @return the unique id representing this floor.
     */
    val id: String,

    /**
     *  An floor ordinal number of this floor.
     *
     * @return the floor ordinal number of this floor.
     */
    val ordinal: Int,

    /**
     * A floor code of this floor.
     *
     * @return the floor code of this floor.
     */
    val code: String,


    /**
     * A type of current floor
     */
    val type: Type

) : Parcelable {

    /**
     * Possible floor type
     */
    enum class Type {

        /**
         * a normal floor (e.g. 1/M/2F, b1F)
         */
        FLOOR,

        /**
         * a shared floor between 2 floors (e.g. 1F/M, 2F/M)
         */
        SHARED_FLOOR
    }
}
