package app.language

import kotlinx.coroutines.flow.Flow

/** The language the user picked for the app, stored across starts. */
interface LanguageGateway {
    suspend fun clear()
    fun observe(): Flow<Language?>
    /** The picked language, or the default one while none is picked. */
    fun observeMapped(): Flow<Language>
    suspend fun save(language: Language)
}
