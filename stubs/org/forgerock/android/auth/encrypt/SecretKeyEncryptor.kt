// Stand-in for the sign-in SDK (org.forgerock.android.auth.encrypt, not served by any registry): written from its
// callers in com/ralritia/library/authlib. Encrypts the SDK's stored data with AES-256-GCM under a key named by
// keyAlias, handed on to Tink: its keyset is kept in private preferences, wrapped by an Android Keystore key where
// the device has one (strongBoxPreferred is accepted and has no effect here).
package org.forgerock.android.auth.encrypt

import android.content.Context
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager

class SecretKeyEncryptorConfig {
    lateinit var context: Context
    var keyAlias: String = ""
    var strongBoxPreferred: Boolean = false
}

class SecretKeyEncryptor(block: SecretKeyEncryptorConfig.() -> Unit) {
    val config = SecretKeyEncryptorConfig().apply(block)

    private val aead: Aead by lazy {
        AeadConfig.register()
        AndroidKeysetManager.Builder()
            .withSharedPref(config.context, config.keyAlias, "${config.keyAlias}.keyset")
            .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
            .withMasterKeyUri("android-keystore://${config.keyAlias}")
            .build()
            .keysetHandle
            .getPrimitive(Aead::class.java)
    }

    fun encrypt(data: ByteArray): ByteArray = aead.encrypt(data, null)

    fun decrypt(data: ByteArray): ByteArray = aead.decrypt(data, null)
}
