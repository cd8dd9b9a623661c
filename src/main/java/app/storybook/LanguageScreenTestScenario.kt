/*
 * Module-internal pairing of a scenario name with a list of Language values.
 */
package app.storybook

import app.language.Language

internal data class LanguageScreenTestScenario(
    val name: String,
    val languages: List<Language>
)
