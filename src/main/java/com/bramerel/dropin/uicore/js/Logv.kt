package com.bramerel.dropin.uicore.js

import android.util.Log

/**
 * Logs this text at verbose level under the given tag.
 */
internal fun String.logv(tag: String) {
    Log.v(tag, this)
}
