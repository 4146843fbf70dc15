/*
 * Declares a memberless class that holds no state and does nothing.
 */
package com.bramerel.dropin.uicore.js

class WebViewResponse
