package com.bramerel.map.auth.user

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The verification server: exchanges the app id and secret for an id token.
 */
internal interface UserRemoteService {
    @POST("sdk/verification")
    fun verification(@Body request: UserVerificationRequest): Call<UserVerificationResult>
}
