package app.repository2

import app.theme2.AppTheme
import app.themegateway.AppThemeGateway
import app.themestore.RepositoryStore
import kotlinx.coroutines.flow.Flow

/**
 * Forwards every AppThemeGateway call unchanged to RepositoryStore, with no caching, mapping or
 * error handling.
 */
internal class RepositoryDelegate(private val repositoryStore: RepositoryStore) : AppThemeGateway {
    override fun observeThemes(): Flow<AppTheme> {
        return repositoryStore.observeThemes()
    }

    override suspend fun setFlag(boolean: Boolean) {
        repositoryStore.setFlag(boolean)
    }

    override suspend fun saveTheme(appTheme: AppTheme) {
        repositoryStore.saveTheme(appTheme)
    }

    override fun observeCurrentTheme(): Flow<AppTheme?> {
        return repositoryStore.observeCurrentTheme()
    }

}
