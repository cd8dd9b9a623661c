/*
 * Applies each emitted language to the activity by setting the window's layout direction and
 * writing the language's code into the resources configuration, which is then pushed back; a null
 * value changes nothing.
 */
package com.ralvidor.connect

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import app.language.Language
import java.util.Locale

class LocaleApplier(private val activity: MainActivity) : FlowCollector<Language?> {
    override suspend fun emit(value: Language?) {
        applyLocale(value)
    }

    suspend fun applyLocale(locale: Language?) {
        locale?.let {
            // Arabic is laid out right to left, everything else left to right.
            val layoutDirection =
                if (it.countryCode == "ar") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

            activity.window.decorView.layoutDirection = layoutDirection
            // setLocale mutates the activity's current configuration object in place, and
            // updateConfiguration below applies that same object together with the current display
            // metrics.
            activity.resources.configuration.setLocale(Locale(it.countryCode))

            activity.applicationContext.createConfigurationContext(activity.resources.configuration)

            @Suppress("DEPRECATION")
            activity.resources.updateConfiguration(activity.resources.configuration,
                activity.resources.displayMetrics)
        }
    }

}
