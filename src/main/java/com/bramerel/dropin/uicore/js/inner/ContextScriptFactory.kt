package com.bramerel.dropin.uicore.js.inner

object ContextScriptFactory {
    fun createTokenJsCode(json: String): String {
        // Escape so the JSON stays inside the single-quoted JS string literal
        val escaped = json
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
        // The && guard makes this a no-op when the page has not defined handleTokenResponse.
        return """
            window.handleTokenResponse && window.handleTokenResponse('$escaped');
        """.trimIndent()
    }
}
