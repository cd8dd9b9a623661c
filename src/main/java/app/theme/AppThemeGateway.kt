package app.theme

import kotlinx.coroutines.flow.Flow
import theme.AppTheme

/** What the theme screens read and set of the theme setting (RepositoryDelegate over the store). */
interface AppThemeGateway {
    /** The chosen theme, each time it changes. */
    fun observeTheme(): Flow<AppTheme>

    /** Whether the theme follows the system's dark mode. */
    fun observeThemeChoices(): Flow<Boolean>

    suspend fun setDarkModeEnabled(isEnabled: Boolean)

    suspend fun setAppTheme(appTheme: app.theme2.AppTheme)
}
