package settings

import app.language.Language
import kotlinx.coroutines.flow.Flow

/** The stored language choice and the languages the app offers. */
interface LanguageSource {
    suspend fun clearSelected()
    fun getDefault(): Language
    fun languagesFlow(): Flow<Language>
    fun observeSelected(): Flow<Language?>
    suspend fun setLanguage(language: Language)
}
