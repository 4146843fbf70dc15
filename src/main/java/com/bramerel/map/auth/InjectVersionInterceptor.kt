package com.bramerel.map.auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the map servers which SDK version sends the request, under the same sdkVersion header
 * that the drop-in's own HTTP client sends.
 */
class InjectVersionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("sdkVersion", SDK_VERSION).build())

    companion object {
        const val SDK_VERSION = "7.9.0"
    }
}
