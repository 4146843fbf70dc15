/*
 * Carries one feedback item (a level type, a code and a message) and writes it into a Parcel. Both
 * enums travel as their names and are rebuilt with valueOf. The read order in createFromParcel
 * must match the write order: type, code, message.
 */
package com.bramerel.positioning.api

import android.os.Parcel
import android.os.Parcelable

data class UserFeedbackInfo(
    val type: UserFeedbackType,
    val code: UserFeedbackCode,
    val message: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(code.name)
        parcel.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<UserFeedbackInfo> {
        /**
         * A null string or an unknown enum name throws here instead of producing a partial object.
         */
        override fun createFromParcel(parcel: Parcel): UserFeedbackInfo {
            return UserFeedbackInfo(
                UserFeedbackType.valueOf(parcel.readString()!!),
                UserFeedbackCode.valueOf(parcel.readString()!!),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<UserFeedbackInfo?> {
            return arrayOfNulls(size)
        }
    }
}
