/*
 * Data for one test case of the app settings screen: its name, theme mode, language, version and
 * snackbar.
 */
package app.storybook

import app.theme4.SnackbarState

internal data class AppSettingsScreenTestScenario(
    val name: String,
    val isAutoThemeMode: Boolean?,
    val selectedLanguageName: String,
    val version: String?,
    val showSnackbar: SnackbarState
)
