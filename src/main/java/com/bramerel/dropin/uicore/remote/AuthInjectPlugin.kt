package com.bramerel.dropin.uicore.remote

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin

/**
 * Ktor client plugin for automatic authentication header injection.
 *
 * This plugin automatically adds Bramerel authentication headers to all HTTP requests,
 * including token, identifier, SDK version, device info, and user agent.
 */
public val BramerelHeadersInject: ClientPlugin<RemoteConfig> = createClientPlugin("BramerelHeadersInject", { RemoteConfig() }) {
    // These values are read once, when the plugin is installed, and every request reuses them.
    val remoteConfig = this.pluginConfig
    val token = remoteConfig.token
    val identifier = remoteConfig.identifier
    val sdkVersion = remoteConfig.sdkVersion
    val deviceInfo = remoteConfig.deviceInfo
    val userAgent = remoteConfig.userAgent

    // token is skipped when it is null or empty. The other values are skipped only when null.
    onRequest { request, _ ->
        // Add Bramerel authentication headers to all requests
        token?.takeIf { it.isNotEmpty() }?.let { request.headers.append("token", it) }
            identifier?.let { request.headers.append("identifier", it) }
        sdkVersion?.let { request.headers.append("sdkVersion", it) }
        deviceInfo?.let { request.headers.append("device_info", it) }
        userAgent?.let { request.headers.append("user-agent", it) }
    }
}
