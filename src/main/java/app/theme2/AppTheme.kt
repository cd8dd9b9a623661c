/*
 * Pairs a theme identifier with an optional display name.
 */
package app.theme2

data class AppTheme(
    val id: ThemeId,
    val name: String = "")
