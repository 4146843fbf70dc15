/*
 * Returns the device's ANDROID_ID from Settings.Secure, or "unknown" when that is null.
 */
package com.bramerel.positioning

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * Names this installation in uploaded record names.
 */
object ClientInfo {
    /**
     * Silences the lint warning for reading a hardware-scoped device id.
     */
    @SuppressLint("HardwareIds")
    fun identifier(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
}
