/*
 * Holds a verification response, where Gson maps the JSON key accessToken onto idToken, next to
 * the expiry and token type.
 */
package com.bramerel.map.auth.user

import com.google.gson.annotations.SerializedName

data class UserVerificationResult(
    val errorMessage: String,
    @SerializedName("accessToken") val idToken: String,
    @SerializedName("expiresIn") val expiresIn: Long,
    @SerializedName("tokenType") val tokenType: String
)
