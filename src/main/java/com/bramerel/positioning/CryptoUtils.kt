/*
 * Encrypts text with AES-CBC and returns the IV and the ciphertext joined in one Base64 string. It
 * also loads an RSA public key from a PEM-formatted string resource. Both methods need API level
 * 26 because they use java.util.Base64.
 */
package com.bramerel.positioning

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey

object CryptoUtils {

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic fun encrypt(plainText: String, aesKey: SecretKey): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, aesKey)

        // No IV is passed to init, so the cipher creates one, and the receiver must take the first
        // 16 bytes as the IV.
        val iv = cipher.iv // random iv
        val encrypted = cipher.doFinal(plainText.toByteArray(charset("UTF-8")))

        // return IV + data
        val combined = ByteArrayOutputStream(iv.size + encrypted.size)
        combined.write(iv)
        combined.write(encrypted)
        val result = combined.toByteArray()

        return Base64.getEncoder().encodeToString(result)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic fun loadPublicKey(context: Context, keyId: Int): PublicKey {
        // Removes the PEM header, footer and all whitespace so only the Base64 body reaches the
        // decoder.
        val keyStr = context.getString(keyId)
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s+".toRegex(), "")
        val keyBytes = Base64.getDecoder().decode(keyStr)
        // The decoded bytes must be a DER SubjectPublicKeyInfo structure, otherwise generatePublic
        // throws.
        val keySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(keySpec)
    }
}
