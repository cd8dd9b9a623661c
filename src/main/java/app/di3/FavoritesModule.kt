package app.di3

import app.preferences.PreferenceStore
import app.user.UserSettingsViewModel
import com.core.preference.provider.ProviderPreferenceStore
import gateway.FavoritesGateway
import local.UserLocalSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

// Moved here from MockGpsModules.kt, whose screens are not all built yet, so that the Application
// loads the user's mock-location points and their gateway.
private fun Scope.createPreferenceStore(params: ParametersHolder): PreferenceStore = (get<ProviderPreferenceStore>()).createPreferenceStore(get(), "mock_gps", false)
private fun Scope.createSessionRepository(params: ParametersHolder): FavoritesGateway = UserSettingsViewModel(UserLocalSource(get(named("mock_gps"))), get())

val favoritesModule = module {
    // The qualifier lets the repository's get(named("mock_gps")) find this store; an
    // unqualified PreferenceStore lookup does not match it.
    single(named("mock_gps")) { params -> createPreferenceStore(params) }
    single { params -> createSessionRepository(params) }
}
