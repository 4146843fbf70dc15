/*
 * Applies a chosen Language to the running app by turning it into a java Locale. It writes that
 * locale into both the given context's resources and the application context's resources, then
 * makes it the JVM default locale.
 */
package com.bramerel.dropin.uicore.ext

import android.content.Context
import android.content.res.Resources
import android.os.LocaleList
import com.bramerel.dropin.uicore.api.Language
import java.util.Locale

/**
 * Apply the chosen language to the whole app.
 * For Language.SystemLanguage -> follow system locale (whatever index 0 is).
 */
fun Language.applyLanguage(context: Context) {
    val resources = context.resources
    val applicationResources = context.applicationContext.resources
    
    val target: Locale =
        when (this) {
            Language.English -> Locale.ENGLISH
            Language.Japanese -> Locale.JAPANESE
            Language.Korean -> Locale.KOREAN
            Language.Arabic -> Locale("ar")
            Language.SimplifiedChinese -> Locale.SIMPLIFIED_CHINESE
            Language.TraditionalChinese -> Locale.TRADITIONAL_CHINESE
            Language.TraditionalChineseHK -> Locale("zh", "HK")
            Language.TraditionalChineseTW -> Locale("zh", "TW")
            // Reads the device configuration's first locale instead of Locale.getDefault(),
            // because an earlier call to this function will already have overwritten the default.
            Language.SystemLanguage -> Resources.getSystem().configuration.locales[0] // follow system
        }

    val config = resources.configuration
    val applicationConfig = applicationResources.configuration
    // Both configurations are changed in place and then pushed back through updateConfiguration,
    // so the context's resources and the application-wide resources resolve strings in the same
    // locale.
    config.setLocales(LocaleList(target))
    applicationConfig.setLocales(LocaleList(target))

    resources.updateConfiguration(config, null)
    applicationResources.updateConfiguration(applicationConfig, null)
    Locale.setDefault(target)

}
