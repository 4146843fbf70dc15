/*
 * Receives clicks on a shown email address, phone number or web link.
 */
package com.bramerel.dropin.core.event.base

/**
 * 点击信息的事件
 */
interface InfoClickListener {
    fun onEmail(email: String)
    fun onMobile(number: String)
    fun onWebSide(link: String)
}
