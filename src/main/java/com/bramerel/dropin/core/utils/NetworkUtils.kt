/*
 * Sets the Cognito ID token as the raw Authorization header on an OkHttp interceptor chain's
 * request; when the token is empty, the call is cancelled and the request proceeds unchanged.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.map.auth.CognitoContext
import okhttp3.Interceptor
import okhttp3.Response

fun Interceptor.Chain.addAuthHeader(): Response {
    val idToken = CognitoContext.getIdToken()
    if (idToken.isEmpty()) {
        this.call().cancel()
    }
    var requestBuilder = this.request()

    if (idToken.isNotEmpty()) {
        requestBuilder = requestBuilder.newBuilder()
            .header("Authorization", idToken).build()
    }
    return this.proceed(requestBuilder)
}
