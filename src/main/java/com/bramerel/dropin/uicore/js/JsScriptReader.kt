/*
 * Contract for every reader here: read returns a list of script strings.
 */
package com.bramerel.dropin.uicore.js

interface JsScriptReader {
    fun read(): List<String>
}
