/*
 * Stores the chosen language's code under one preference key and maps codes back to entries of
 * SupportedLanguages. observeSelected turns stored strings into Language values, and getDefault
 * falls back on the device locale.
 */
package app.language2

import app.language.Language
import java.util.Locale
import app.preferences.PreferenceStore
import settings.LanguageSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map

class LanguageRepository(
    private val preferenceStore: PreferenceStore
) : LanguageSource {
    private val selectedLanguageKey = "field_selected_language"

    override suspend fun clearSelected() {
        preferenceStore.clear()
    }

    override fun getDefault(): Language {
        val deviceLanguage = Locale.getDefault().language
        // The locale's language is matched against countryCode, and an unmatched code yields
        // list()[0].
        return getLanguageByCode(deviceLanguage) ?: SupportedLanguages.list()[0]
    }

    override fun languagesFlow(): Flow<Language> =
        SupportedLanguages.list().asFlow()

    private fun languageStoreFlow() =
        preferenceStore.getString(selectedLanguageKey)

    /**
     * Emits null when nothing is stored or the stored code matches no supported language.
     */
    override fun observeSelected(): Flow<Language?> =
            languageStoreFlow().map { lang ->
                lang?.let{ getLanguageByCode(lang) }
            }

    private fun getLanguageByCode(code: String) =
        SupportedLanguages.list().firstOrNull { it.countryCode == code }

    override suspend fun setLanguage(language: Language) {
        preferenceStore.putValue(selectedLanguageKey, language.countryCode)
    }
}
