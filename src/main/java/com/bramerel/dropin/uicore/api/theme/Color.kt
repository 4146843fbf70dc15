/*
 * Declares one compile-time string constant, a warning for colors set for removal.
 */
package com.bramerel.dropin.uicore.api.theme

const val deprecatedColorWarningMessage = "The color will be removed before long."
