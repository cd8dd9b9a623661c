/*
 * Koin module that wires the breach-alert feature: two view models, two navigation singletons, an
 * encrypted preference store, a storage factory and a gateway singleton. Koin resolves each get()
 * lazily by type or qualifier on first request, so declaration order here does not matter.
 */
package app.di.module

import app.quanetro.QuaneTroPreferences
import app.breach.BreachPremiumViewModel
import app.quanetro.navigation.QuaneTroNavigation
import app.quanetro.navigation.QuaneTroNavigationImpl
import app.quanetro.navigation.QuaneTroViewModel
import com.core.preference.provider.ProviderPreferenceStore
import datasource.BreachAlertStorage
import breach.BreachAlertGateway
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import app.preferences.PreferenceStore
import navigationapi.BreachAlertNavigationApi as QuaneTroRepository
import navigationapi.NavigationEntry
import quanetro.QuaneTroNavigationApi as QuaneTroNavigator
import org.koin.dsl.binds
import storage.DelegatingStore

val appModule = module {
    viewModel { createRowViewModel() }

    viewModel { createDetailsViewModel() }

    single { provideRepository() }

    // The products tab registers the feature's entry and opens its route (NavigationEntry.alertRoute).
    single { provideDefaultRepository() } binds arrayOf(NavigationEntry::class)

    // Preference store registered under the "breach" qualifier
    single(named("breach")) {
        // The qualifier keeps this store apart from other PreferenceStore registrations, so
        // consumers must request it with the same "breach" name.
        provideBreachPreferences(get<ProviderPreferenceStore>())
    }

    // A factory, so each injection builds a new QuaneTroPreferences over the shared breach store
    // and the store registered as "remember".
    factory<BreachAlertStorage> {
        QuaneTroPreferences(get(named("breach")), get(named("remember")))
    }

    // A singleton: its constructor argument is resolved once, so even a factory-bound dependency
    // stays fixed for the whole lifetime of this gateway.
    single<BreachAlertGateway> {
        DelegatingStore(get())
    }
}

private fun Scope.createRowViewModel(): BreachPremiumViewModel = BreachPremiumViewModel(get(), get(), get())

private fun Scope.createDetailsViewModel(): QuaneTroViewModel = QuaneTroViewModel(get(), get())

private fun Scope.provideRepository(): QuaneTroRepository = QuaneTroNavigationImpl(get(), androidContext())

private fun Scope.provideDefaultRepository(): QuaneTroNavigator = QuaneTroNavigation()

private fun Scope.provideBreachPreferences(provider: ProviderPreferenceStore): PreferenceStore {
    return provider.createPreferenceStore(
        context = get(),
        namePreference = "breach",
        encrypted = true
    )
}
