package com.bramerel.map.auth.crypto

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.toByteString

/**
 * Elliptic-curve integrated encryption of request bodies for the server that published the key.
 *
 * The public key is the server's P-256 key, X.509-encoded in Base64 (PEM armour allowed). Each
 * message gets a fresh P-256 key pair; the SHA-256 of the ECDH secret is the AES-256-GCM key. The
 * result is Base64 of: length of the encoded ephemeral public key (2 bytes), that key, the 12-byte
 * nonce, then the cipher text with its tag.
 */
internal object Ecies {
    private const val CURVE = "secp256r1"
    private const val NONCE_SIZE = 12

    fun encrypt(publicKey: String, plain: String): String {
        val body = publicKey.lines().filterNot { it.startsWith("-----") }.joinToString("").trim()
        val encodedKey = body.decodeBase64() ?: throw IllegalArgumentException("Public key is not Base64")
        val receiver = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(encodedKey.toByteArray()))
        val ephemeral = KeyPairGenerator.getInstance("EC")
            .apply { initialize(ECGenParameterSpec(CURVE)) }
            .generateKeyPair()
        val secret = KeyAgreement.getInstance("ECDH").run {
            init(ephemeral.private)
            doPhase(receiver, true)
            generateSecret()
        }
        val nonce = ByteArray(NONCE_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret), "AES"),
                GCMParameterSpec(128, nonce)
            )
        }
        val sealed = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        val ephemeralKey = ephemeral.public.encoded
        val out = ByteArray(2) { i -> (ephemeralKey.size shr (8 * (1 - i))).toByte() } +
            ephemeralKey + nonce + sealed
        return out.toByteString().base64()
    }
}
