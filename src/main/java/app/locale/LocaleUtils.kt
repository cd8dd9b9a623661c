/*
 * Reports whether the default locale is English and switches resources to a given language.
 */
package app.locale

import android.content.Context
import java.util.Locale

object LocaleUtils {
    @Suppress("unused")
    fun isSupported(context: Context? = null): Boolean = true

    /** Whether the device speaks the app's default language, English. */
    fun defaultLanguage(): Boolean = Locale.getDefault().language == Locale.ENGLISH.language
    fun setLocale(context: Context, countryCode: String) {
        val config = context.resources.configuration
        config.setLocale(Locale(countryCode))
        context.applicationContext.createConfigurationContext(config)
        // The context returned on the line above is not kept. The switch takes effect through
        // updateConfiguration on this context's resources, and Locale(countryCode) treats the
        // argument as a language code.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }
}
