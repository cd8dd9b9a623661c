package themeapi

import app.theme2.AppTheme as ThemeSelection
import kotlinx.coroutines.flow.Flow
import theme.AppTheme

/** The stored theme setting: the chosen theme and whether it follows the system's dark mode. */
interface ThemeRepository {
    fun observeAutoTheme(): Flow<Boolean>

    suspend fun setAutoTheme(enabled: Boolean)

    suspend fun setSelectedTheme(theme: ThemeSelection)

    fun observeSelectedTheme(): Flow<AppTheme>
}
