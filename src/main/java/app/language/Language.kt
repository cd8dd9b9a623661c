/*
 * Pairs a language name and country code with a mutable selection flag, false by default.
 */
package app.language

data class Language(
    val name: String,
    val countryCode: String,
    var isSelected: Boolean = false,
)
