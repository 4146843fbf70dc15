/*
 * Holds the fields of a verification request; every field has a default, and products defaults to
 * just the core SDK.
 */
package com.bramerel.map.auth.user

data class UserVerificationRequest(
    val appId: String = "",
    val packageName: String = "",
    val secret: String = "",
    val products: Set<Product> = setOf(Product.CORE_SDK),
    val timeStamp: Long = 0L,
    val identifier: String = "",
    val sha1: String = ""
) {

}
