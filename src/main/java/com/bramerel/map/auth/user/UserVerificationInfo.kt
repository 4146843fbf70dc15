/*
 * Holds an id token, its validity in ms and the elapsedRealtime of its response, and reports when
 * it has lapsed.
 */
package com.bramerel.map.auth.user

import android.os.SystemClock

internal data class UserVerificationInfo(
  val idToken: String,
  // ms
  val validityTime: Long,
  val responseTime: Long
) {

  fun isExpire(): Boolean {
    // With validity 3,600,000 and responseTime 1,000, the token counts as expired from
    // elapsedRealtime 3,601,000 onward.
    return (validityTime - (SystemClock.elapsedRealtime() - responseTime)) <= 0
  }
}
