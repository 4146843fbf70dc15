/*
 * Serializable tooltip settings: a required enabled flag plus nullable title, plain content and
 * HTML content, each as StringsWithLanguage.
 */
package com.bramerel.dropin.uicore.api

import com.bramerel.dropin.uicore.api.model.StringsWithLanguage
import kotlinx.serialization.Serializable

@Serializable
data class ToolTipsConfig(
    val isEnabled: Boolean,
    val title: StringsWithLanguage?,
    val content: StringsWithLanguage?,
    val htmlContent: StringsWithLanguage?
)
