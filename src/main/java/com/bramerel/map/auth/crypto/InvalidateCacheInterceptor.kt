/*
 * Lets each request proceed, and when the response is a 401 whose body text contains
 * "code":7001005, deletes the directory at pkCacheDir with everything in it. The response is
 * always returned unchanged.
 */
package com.bramerel.map.auth.crypto

import android.util.Log
import java.io.File
import okhttp3.Interceptor
import okhttp3.Response

internal class InvalidateCacheInterceptor(
    private val pkCacheDir: String
) : Interceptor {
    companion object {
        private const val TAG = "InvalidateCache"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        Log.d(TAG, "Starting intercept request")
        val request = chain.request()
        val response = chain.proceed(request)

        if (response.code == 401) {
            try {
                // peekBody reads a copy of the body without consuming it, so the caller can still
                // read the same 401 body afterwards.
                val responseBody = response.peekBody(Long.MAX_VALUE).string()
                // Decrypt failed, invalidate the cache files
                if (responseBody?.contains("\"code\":7001005") == true) {
                    Log.d(TAG, "Received decrypt failed response, invalidating cache files")
                    val cacheDir = File(pkCacheDir)
                    if (cacheDir.exists()) {
                        // A false result, meaning some file stayed, is only logged.
                        val isDeleted = cacheDir.deleteRecursively()
                        Log.d(TAG, "cache dir: ${cacheDir.absolutePath} isDeleted: $isDeleted")
                    }
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, so the response is still returned.
                Log.e(TAG, "Error parsing response body", e)
            }
        }

        return response
    }
}
