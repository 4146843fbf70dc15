/*
 * Holds an access token with its expiry time, identifier and SDK version as a kotlinx-serializable
 * record. The secondary constructor reorders its arguments and fills the version with a fixed
 * value.
 */
package com.bramerel.dropin.uicore.auth

import kotlinx.serialization.Serializable

@Serializable
data class TokenInfo(
    val accessToken: String,
    val expiredTime: Long,
    val identifier: String,
    val sdkVersion: String
) {
    /**
     * Creates token info tagged with the current SDK version.
     */
    constructor(token: String, identifier: String, expiredTime: Long) : this(token, expiredTime, identifier, "7.9.0")

    override fun toString(): String {
        return "TokenInfo(token=$accessToken, expiredTime=$expiredTime, identifier=$identifier, sdkVersion=$sdkVersion)"
    }
}
