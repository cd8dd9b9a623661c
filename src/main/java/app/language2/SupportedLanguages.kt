package app.language2

import app.language.Language

/** The languages that the app's resources are written in. */
object SupportedLanguages {
    fun list(): List<Language> = listOf(Language("English", "en"))
}
