/*
 * Callbacks for a web token-refresh notice and for taps on phone numbers, email addresses and
 * URLs.
 */
package com.bramerel.dropin.uicore.event

interface ContextEventListener {

    fun notifyWebRefreshToken(data: String)

    fun onClickPhoneNumber(phoneNumber: String)

    fun onClickEmail(email: String)

    fun onClickUrl(url: String)
}
