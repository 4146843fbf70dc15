/*
 * Provides an abstract lifecycle component that owns a FileStore and a logger, both registered as
 * dependencies. initSession must run before doStart: it records the session start time, date and
 * path, and for the module named "positioning" it creates a 256-bit AES key. doStart then wraps
 * that key with an RSA public key read from resources, stores the wrapped bytes in the file store
 * and hands the raw key to the logger. doStop clears the key, so a later start stores nothing
 * until initSession runs again.
 */
package com.bramerel.positioning

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

abstract class PositioningModule(
    scopes: ServiceRegistry,
    messageInterval: ThrottledEventCounter,
    name: String,
    val context: Context,
    val moduleName: String
) :
    LifecycleComponent(
        name, scopes, messageInterval
    ), PositioningListener5, CalibrationListener {
    /**
     * Built before the logger, because the logger takes this store.
     */
    val fileStore: FileStore =
        FileStore(scopes, messageInterval)
    val logger: PositioningEventLogger = PositioningEventLogger(
        scopes,
        messageInterval, fileStore
    )

    init {
        addDependency(fileStore, true)
        addDependency(logger, true)
    }

    /**
     * Set by initSession and cleared by doStop; while it is null, doStart has nothing to wrap.
     */
    @kotlin.jvm.Volatile
    var secretKey: SecretKey? = null

    override fun doStop() {
        secretKey = null
    }

    fun initSession() {
        val sessionStart = System.currentTimeMillis()

        // The session path is the app data directory followed by the module name, for example
        // ".../positioning".
        val path = AppLogger.getDataDirPath(context) + "/" + moduleName
        fileStore.sessionStart = sessionStart
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // SimpleDateFormat accepts the millisecond Long as a Number and formats it in the default
        // locale and time zone.
        fileStore.sessionDate = dateFormat.format(fileStore.sessionStart)
        fileStore.sessionPath = path
        // Only the positioning module gets a session key. Elsewhere secretKey stays null and
        // doStart does nothing.
        if (moduleName == "positioning") {
            val aesKeyGenerator = KeyGenerator.getInstance("AES")
            aesKeyGenerator.init(256)
            secretKey = aesKeyGenerator.generateKey()
        }
    }

    override fun doStart() {
        execute {
            // Read once, so a concurrent doStop clearing the field cannot change it mid-block.
            val secretKey2 = secretKey
            secretKey2?.let {
                val publicKey = CryptoUtils.loadPublicKey(context, R.string.public_key)
                // Uses RSA with PKCS#1 v1.5 padding in wrap mode, so the stored bytes are the AES
                // key encrypted under the public key.
                val aesCipher: Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                aesCipher.init(Cipher.WRAP_MODE, publicKey)
                val wrappedKey = aesCipher.wrap(secretKey2)
                fileStore.storeWrappedKey(wrappedKey)
                // The logger receives the raw key, while the file store holds only the wrapped
                // form.
                logger.secretKey = secretKey2
            }
        }
    }
}
