package com.bramerel.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the map SDKs' verification server, a sign-in service that can't be had
 * (com/bramerel/map/auth talks to it). It listens on 127.0.0.1 and
 * - serves its P-256 public key (X.509, Base64) at the key path, cacheable for a day;
 * - answers POST sdk/verification: the body is ECIES-encrypted with that key (as
 *   com.bramerel.map.auth.crypto.Ecies writes it); a body it can't decrypt gets 401 with code
 *   7001005, an app id and secret that it doesn't know get 403, a known pair gets an id token
 *   (an HS256 JWT carrying the app id, the device identifier and an expiry) for [tokenSeconds].
 * rotateKey() replaces the key pair, as an operator would; keys issued before no longer decrypt.
 *
 * Start it beside the app with `AuthServer <appId> <secret> [port]` (port 8790 by default, the
 * one that res/values/dropin.xml's verification_server names).
 */
class AuthServer(
    private val apps: Map<String, String>,
    port: Int = 0,
    private val tokenSeconds: Long = 3600,
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val signingKey = UUID.randomUUID().toString().toByteArray()
    private val gson = Gson()

    @Volatile
    private var keyPair: KeyPair = newKeyPair()

    /** Base URL of this server, ending in "/". */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/$KEY_PATH") { exchange ->
            exchange.responseHeaders.add("Cache-Control", "public, max-age=86400")
            reply(exchange, 200, Base64.getEncoder().encodeToString(keyPair.public.encoded), "text/plain")
        }
        server.createContext("/sdk/verification") { exchange -> verify(exchange) }
        server.start()
    }

    fun rotateKey() {
        keyPair = newKeyPair()
    }

    override fun close() = server.stop(0)

    private fun verify(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val plain = runCatching { decrypt(body) }.getOrNull()
            ?: return reply(exchange, 401, """{"code":7001005,"message":"decrypt failed"}""")
        val request = gson.fromJson(plain, JsonObject::class.java)
        val appId = request.get("appId")?.asString ?: ""
        if (appId.isEmpty() || apps[appId] != request.get("secret")?.asString) {
            return reply(exchange, 403, """{"errorMessage":"unknown app id or secret"}""")
        }
        val result = JsonObject().apply {
            addProperty("errorMessage", "")
            addProperty("accessToken", token(appId, request.get("identifier")?.asString ?: ""))
            addProperty("expiresIn", tokenSeconds)
            addProperty("tokenType", "Bearer")
        }
        reply(exchange, 200, result.toString())
    }

    private fun token(appId: String, identifier: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = JsonObject().apply {
            addProperty("sub", appId)
            addProperty("identifier", identifier)
            addProperty("exp", System.currentTimeMillis() / 1000 + tokenSeconds)
        }
        val payload = encoder.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signingKey, "HmacSHA256")) }
        return "$header.$payload." + encoder.encodeToString(mac.doFinal("$header.$payload".toByteArray()))
    }

    private fun decrypt(body: String): String {
        val raw = Base64.getDecoder().decode(body.trim())
        val keySize = ((raw[0].toInt() and 0xff) shl 8) or (raw[1].toInt() and 0xff)
        val ephemeral = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(raw.copyOfRange(2, 2 + keySize)))
        val secret = KeyAgreement.getInstance("ECDH").run {
            init(keyPair.private)
            doPhase(ephemeral, true)
            generateSecret()
        }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret), "AES"),
                GCMParameterSpec(128, raw.copyOfRange(2 + keySize, 14 + keySize))
            )
        }
        return cipher.doFinal(raw.copyOfRange(14 + keySize, raw.size)).toString(Charsets.UTF_8)
    }

    private fun reply(exchange: HttpExchange, code: Int, text: String, type: String = "application/json") {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val KEY_PATH = "prod/static/resources/manifest-bd3u4v.dat"

        private fun newKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
                .generateKeyPair()

        @JvmStatic
        fun main(args: Array<String>) {
            require(args.size >= 2) { "usage: AuthServer <appId> <secret> [port]" }
            val server = AuthServer(mapOf(args[0] to args[1]), args.getOrNull(2)?.toInt() ?: 8790)
            println("auth stand-in on ${server.url}")
        }
    }
}
