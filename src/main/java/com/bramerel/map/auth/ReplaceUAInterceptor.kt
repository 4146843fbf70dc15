package com.bramerel.map.auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Replaces OkHttp's own User-Agent with the SDK's, in the form the drop-in's HTTP client uses.
 */
class ReplaceUAInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", USER_AGENT).build())

    companion object {
        const val USER_AGENT = "Example-Android-OkHttp-Client"
    }
}
