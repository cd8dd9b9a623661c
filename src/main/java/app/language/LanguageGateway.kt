package app.language

import kotlinx.coroutines.flow.Flow

/** The language the user picked for the app, stored across starts. */
interface LanguageGateway {
    suspend fun clear()
    fun observe(): Flow<Language?>
    /** The picked language, or the default one while none is picked. */
    fun observeMapped(): Flow<Language>
    suspend fun save(language: Language)

    /** The language screens' names: the picked (or default) language, its setter and the languages offered. */
    fun observeLanguage() = observeMapped()
    fun observeCurrentLanguage() = observeMapped()
    suspend fun setCurrentLanguage(language: Language) = save(language)
    fun observeLanguages(): Flow<List<Language>>

    /** Picks the default language (the device's, when the app offers it), as the restore of the default settings does. */
    suspend fun applyDefaultLanguage()
}
