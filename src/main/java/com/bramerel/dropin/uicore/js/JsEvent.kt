/*
 * Holds one page event: its operation, an instruction code and a covariant payload.
 */
package com.bramerel.dropin.uicore.js

data class JsEvent<out T>(val operation: Operation, val instruction: Int, val data: T)
