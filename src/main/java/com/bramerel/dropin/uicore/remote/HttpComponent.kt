/*
 * Builds and caches one Ktor HttpClient with logging, lenient JSON content negotiation, connect
 * and request timeouts, and a header-injection plugin whose values come from CognitoContext.
 * getClient is the only entry point: it creates the client lazily and rebuilds it whenever
 * CognitoContext reports the token invalid, so the header values captured at build time are read
 * again. The companion's instance and lock are shared state that callers use to create one
 * HttpComponent; this class never assigns instance itself.
 */
package com.bramerel.dropin.uicore.remote

import android.os.Build
import com.bramerel.map.auth.CognitoContext
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * HTTP client component singleton for managing network requests
 */
class HttpComponent {
    /**
     * Stays null until the first getClient call; after that it is replaced only when the token
     * check fails.
     */
    private var client: HttpClient? = null

    companion object {
        /**
         * Monitor that callers synchronize on when creating the shared instance.
         */
        @JvmField
        val lock = Any()

        @JvmField
        var instance: HttpComponent? = null
    }

    /**
     * Gets HTTP client instance
     * Creates new instance if not existing or token expired
     */
    fun getClient(): HttpClient {
        if (client == null) {
            client = createHttpClient()
        }
        // The check runs on every call, even right after a fresh build, so while the token stays
        // invalid each call closes the old client and builds a new one.
        if (!CognitoContext.isTokenValid()) {
            client?.close()
            client = createHttpClient()
        }
        // Safe to assert because one of the branches above has assigned a client.
        return client!!
    }

    /**
     * Creates configured HTTP client
     */
    private fun createHttpClient(): HttpClient = HttpClient {
        configureClient(this)
    }

    /**
     * Configures HTTP client with common plugins
     */
    private fun configureClient(config: HttpClientConfig<*>) {
        config.install(Logging) {
            configureLogging(this)
        }
        config.install(ContentNegotiation) {
            configureContentNegotiation(this)
        }
        config.install(HttpTimeout) {
            configureTimeout(this)
        }
        // Runs once per client build, so the token and identifier stay fixed until getClient
        // rebuilds the client.
        config.install(BramerelHeadersInject) {
            configureAuthPlugin(this)
        }
    }

    /**
     * Configures logging plugin
     */
    private fun configureLogging(config: LoggingConfig) {
        // At NONE the Logging plugin emits nothing, so ConsoleLogger receives no messages.
        config.level = LogLevel.NONE
        config.logger = ConsoleLogger()
    }

    /**
     * Console logger implementation of Logger interface
     */
    private class ConsoleLogger : Logger {
        override fun log(message: String) {
            println(message)
        }
    }

    /**
     * Configures content negotiation with JSON support
     */
    private fun configureContentNegotiation(config: ContentNegotiationConfig) {
        config.json(Json {
            configureJson(this)
        })
    }

    /**
     * Configures JSON serialization settings
     */
    private fun configureJson(config: JsonBuilder) {
        // Drops response fields the models lack; coerceInputValues replaces null or unknown enum
        // values with the property's default where one exists.
        config.ignoreUnknownKeys = true
        config.isLenient = true
        config.coerceInputValues = true
    }

    /**
     * Configures timeout settings
     */
    private fun configureTimeout(config: HttpTimeoutConfig) {
        // Connecting may take up to 20 seconds, and the whole request up to 30 seconds.
        config.connectTimeoutMillis = 20_000L
        config.requestTimeoutMillis = 30_000L
    }

    /**
     * Configures authentication headers plugin
     */
    private fun configureAuthPlugin(config: RemoteConfig) {
        config.token = CognitoContext.getIdToken()
        config.identifier = CognitoContext.getIdentifier()
        config.sdkVersion = "7.9.0"
        config.deviceInfo = Build.DEVICE
        config.userAgent = "Example-Android-Ktor-Client"
    }
}
