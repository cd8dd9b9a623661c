package app.language2

import app.language.Language

/**
 * The languages the app offers: English, its resources' language, and those the code names (their
 * own font, Arabic's right-to-left layout); a string that a language lacks is shown in English.
 */
object SupportedLanguages {
    fun list(): List<Language> = listOf(
        Language("English", "en"),
        Language("العربية", "ar"),
        Language("हिन्दी", "hi"),
        Language("한국어", "ko"),
        Language("中文", "zh"),
    )
}
