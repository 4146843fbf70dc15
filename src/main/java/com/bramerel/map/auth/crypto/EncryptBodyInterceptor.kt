package com.bramerel.map.auth.crypto

import android.util.Log
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * This interceptor is responsible for encrypting the request body using the Ecies encryption method.
 * It retrieves the public key from the PublicKeyManager and encrypts the request body accordingly.
 *
 * @param publicKeyManager The PublicKeyManager instance to retrieve the public key.
 */
internal class EncryptBodyInterceptor(
    private val publicKeyManager: PublicKeyManager,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Bodyless requests pass through unchanged, but a request with a body never goes out
        // unencrypted: a missing key throws instead.
        val request = chain.request()
        
        // If there's no request body, proceed with the original request
        if (request.body == null) {
            return chain.proceed(request)
        }
        
        // Get the public key from PublicKeyManager
        val publicKey = publicKeyManager.getPublicKey() ?: throw IOException("Failed to obtain public key")
        
        // Any failure in this block, including from chain.proceed, is rethrown as IOException with
        // the encryption message.
        try {
            // Read the original request body
            val originalRequestBody = request.body!!
            // The whole body is buffered in memory and decoded as UTF-8 before encryption.
            val buffer = Buffer()
            originalRequestBody.writeTo(buffer)
            val originalContent = buffer.readUtf8()
            
            // Encrypt the request content
            val encryptedContent = Ecies.encrypt(publicKey, originalContent)

            // The encrypted payload is always sent as text/plain, whatever the original content
            // type was.
            val encryptedRequestBody = encryptedContent.toRequestBody("text/plain".toMediaType())
            
            // Create a new request with the encrypted body
            val newRequest = request.newBuilder()
                .method(request.method, encryptedRequestBody)
                .build()

            return chain.proceed(newRequest)
        } catch (e: Exception) {
            Log.e(TAG, "Error encrypting request body", e)
            throw IOException("Failed to encrypt request body", e)
        }
    }

    companion object {
        private const val TAG = "EncryptBodyInterceptor"
    }
}
