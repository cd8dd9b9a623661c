package app.repository2

import app.theme.AppThemeGateway
import app.theme2.AppTheme
import kotlinx.coroutines.flow.Flow
import themeapi.ThemeRepository

/**
 * Forwards every AppThemeGateway call unchanged to the theme store, with no caching, mapping or
 * error handling.
 */
internal class RepositoryDelegate(private val repositoryStore: ThemeRepository) : AppThemeGateway {
    override fun observeTheme(): Flow<theme.AppTheme> {
        return repositoryStore.observeSelectedTheme()
    }

    override suspend fun setDarkModeEnabled(isEnabled: Boolean) {
        repositoryStore.setAutoTheme(isEnabled)
    }

    override suspend fun setAppTheme(appTheme: AppTheme) {
        repositoryStore.setSelectedTheme(appTheme)
    }

    override fun observeThemeChoices(): Flow<Boolean> {
        return repositoryStore.observeAutoTheme()
    }

}
