package locale

import android.content.Context
import android.content.res.Configuration
import app.language.LanguageGateway
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Gives a context the language that the user picked for the app; with none picked, the context as it is. */
object LocaleContextWrapper : KoinComponent {
    fun wrap(context: Context): Context {
        val language = runBlocking { get<LanguageGateway>().observe().first() } ?: return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(language.countryCode))
        return context.createConfigurationContext(config)
    }
}
