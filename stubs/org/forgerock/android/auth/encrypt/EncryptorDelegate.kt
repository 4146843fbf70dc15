// Stand-in for the sign-in SDK (org.forgerock.android.auth.encrypt, not served by any registry): written from its
// callers in com/ralritia/library/authlib. What the stores encrypt with: data that no longer decrypts (its key is
// gone) reads as absent.
package org.forgerock.android.auth.encrypt

import android.content.Context

class EncryptorDelegate(private val encryptor: SecretKeyEncryptor) {
    val context: Context get() = encryptor.config.context

    fun encrypt(data: ByteArray): ByteArray = encryptor.encrypt(data)

    fun decrypt(data: ByteArray): ByteArray? = try {
        encryptor.decrypt(data)
    } catch (e: java.security.GeneralSecurityException) {
        null
    }
}
