/*
 * Holds Firebase project settings as a kotlinx-serializable value; every field is nullable, so
 * each may be null.
 */
package com.bramerel.dropin.uicore.api

import kotlinx.serialization.Serializable

@Serializable
data class FirebaseConfig
    constructor(
        val appId: String?,
        val apiKey: String?,
        val authDomain: String?,
        val projectId: String?,
        val storageBucket: String?,
        val messagingSenderId: String?,
        val measurementId: String?,
    )
