package com.bramerel.map.mapxusmap.positioning

import android.os.Parcel
import android.os.Parcelable

/**
 * Error message
 */
data class ErrorInfo(
    /**
     * Error code
     */
    var errorCode: Int,
    /**
     * Error message
     */
    var errorMessage: String = ""
): Parcelable{

    init {
        // A blank message is replaced by a default text for the code
        if(errorMessage.isBlank()){
            // Only the network and server exception codes get their own text. Every other code,
            // including ERROR_UNKNOWN, falls back to "Unknown error".
            errorMessage = when (errorCode) {
                ERROR_NETWORK -> "Network error"
                ERROR_SERVER_EXCEPTION -> "Server exception"
                else -> "Unknown error"
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written as int then string. createFromParcel must read them back in this same
     * order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(errorCode)
        out.writeString(errorMessage)
    }

    class Creator : Parcelable.Creator<ErrorInfo> {
        override fun createFromParcel(parcel: Parcel): ErrorInfo {
            // init runs again on the rebuilt object, but a message that was written non-blank is
            // kept as it is.
            return ErrorInfo(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ErrorInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object{

        /**
         * Unknown error when obtaining a location
         */
        const val ERROR_UNKNOWN: Int = 100
        /**
         * Network unreachable
         */
        const val ERROR_NETWORK: Int = 101
        /**
         * Lack necessary permission
         */
        const val ERROR_LACKS_PERMISSION: Int = 102
        /**
         * Wifi-switch off
         */
        const val ERROR_WIFI_DISABLED: Int = 103
        /**
         * Location service off
         */
        const val ERROR_LOCATION_SERVICE_DISABLED: Int = 104
        /**
         * Lacks a required sensor
         */
        const val ERROR_LACKS_SENSOR: Int = 105
        /**
         * Not supported
         */
        const val ERROR_NONSUPPORT: Int = 106
        const val ERROR_SERVER_EXCEPTION: Int = 107
        const val WARNING: Int = 108

        @JvmField
        val CREATOR: Parcelable.Creator<ErrorInfo> = Creator()
    }

}
