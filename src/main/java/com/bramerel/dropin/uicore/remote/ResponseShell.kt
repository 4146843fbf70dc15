package com.bramerel.dropin.uicore.remote

import kotlinx.serialization.Serializable

/**
 * Response shell wrapper for API responses
 *
 * @param code Response code
 * @param message Response message
 * @param result Response result data
 */
@Serializable
data class ResponseShell<T>(
    val code: Int,
    val message: String?,
    val result: T?
)
