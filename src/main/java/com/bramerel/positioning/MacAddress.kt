/*
 * Access point identity whose equality and hash use only bssid. Two entries that share a bssid but
 * differ in ssid count as one, and subclass instances are never equal.
 */
package com.bramerel.positioning

class MacAddress(
    val bssid: String,
    val ssid: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != MacAddress::class.java) {
            return false
        }
        val address = other as MacAddress
        return bssid == address.bssid
    }

    override fun hashCode(): Int {
        return bssid.hashCode()
    }

    override fun toString(): String {
        return "MACAddress(bssid=$bssid, ssid=$ssid)"
    }
}
