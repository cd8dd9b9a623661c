/*
 * Registers Koin definitions for a preference store, a navigation API and the main screen's view
 * model. Each definition lambda passes its Scope and ParametersHolder to a private factory
 * function, and none of these factories reads the parameters. Dependencies are resolved from the
 * same scope by class with no qualifier, so each one needs an unqualified definition in some
 * loaded module.
 */
package analytics.di

import app.ads.AdProvider
import antivirus.AntivirusGateway
import app.clock.TimeFormatter
import debugpanel.DebugPanelGateway
import app.ipcheck.IpChecker
import app.location2.LocationEventSource
import app.location2.LocationPermissions
import app.location2.TokenRequestUseCase
import main.MainNavigationApi
import app.network.NetworkUtils
import app.ratingprompt.RateUsRepository
import app.subscription2.SubscriptionGateway
import app.vpn2.PingHandler
import app.vpn2.CredentialFetcher
import app.vpn2.RefreshServerConfigsUseCase
import app.vpn2.RefreshVpnConfig
import app.manager.VpnManager
import vpnconfig.VpnConfigGateway
import com.quick.settings.data.QuickSettingsStore
import app.preferences.PreferenceStore
import com.core.preference.provider.ProviderPreferenceStore
import com.main.presentation.MainViewModel
import com.main.presentation.navigation.MainNavigationApiImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import org.koin.dsl.module
import android.content.Context

/**
 * Load this module into Koin before MainViewModel or the analytics-qualified PreferenceStore is
 * requested, or resolving them fails.
 */
val analyticsModule: Module = module {
	declareAnalyticsDefinitions()
}

private fun Module.declareAnalyticsDefinitions() {
	// Only the PreferenceStore uses this qualifier, so callers must ask for it with
	// named("analytics") to get this store rather than another PreferenceStore definition.
	val qualifier = named("analytics")
	single<PreferenceStore>(qualifier) { parameters ->
		createAnalyticsPreferences(
			this,
			parameters
		)
	}
	// This single is unqualified: the first request builds one MainNavigationApiImpl, and later
	// requests share it.
	single<MainNavigationApi> { parameters ->
		createAnalyticsTracker(
			this,
			parameters
		)
	}
	// Unlike the singles, viewModel gives each ViewModelStoreOwner its own MainViewModel, built
	// when that owner has none yet.
	viewModel<MainViewModel> { parameters ->
		createViewModel(
			this,
			parameters
		)
	}
}

private fun createAnalyticsPreferences(
	scope: Scope,
	params: ParametersHolder,
): PreferenceStore {
	val preferenceStoreProvider: ProviderPreferenceStore = scope.get(
		ProviderPreferenceStore::class,
		null,
		null
	)
	val context: Context = scope.get(Context::class, null, null)
	// The store is created under the fixed name "analytics_prefs", so the single always wraps that
	// same named store.
	return preferenceStoreProvider.createPreferenceStore(context, "analytics_prefs", true)
}

private fun createAnalyticsTracker(
	scope: Scope,
	params: ParametersHolder,
): MainNavigationApi {
	// Takes nothing from the scope, and the single definition keeps this first instance.
	return MainNavigationApiImpl()
}

private fun createViewModel(scope: Scope, params: ParametersHolder): MainViewModel {
	// Resolves eighteen collaborators in MainViewModel's constructor order, so adding or
	// reordering a constructor parameter means changing this argument list to match.
	return MainViewModel(scope.get(
		LocationEventSource::class,
		null,
		null
	) as LocationEventSource, scope.get(
		LocationPermissions::class,
		null,
		null
	) as LocationPermissions, scope.get(IpChecker::class, null, null) as IpChecker, scope.get(
		VpnConfigGateway::class,
		null,
		null
	) as VpnConfigGateway, scope.get(
		VpnManager::class,
		null,
		null
	) as VpnManager, scope.get(
		QuickSettingsStore::class,
		null,
		null
	) as QuickSettingsStore, scope.get(
		RateUsRepository::class,
		null,
		null
	) as RateUsRepository, scope.get(
		SubscriptionGateway::class,
		null,
		null
	) as SubscriptionGateway, scope.get(
		TimeFormatter::class,
		null,
		null
	) as TimeFormatter, scope.get(
		RefreshVpnConfig::class,
		null,
		null
	) as RefreshVpnConfig, scope.get(
		TokenRequestUseCase::class,
		null,
		null
	) as TokenRequestUseCase, scope.get(
		CredentialFetcher::class,
		null,
		null
	) as CredentialFetcher, scope.get(
		RefreshServerConfigsUseCase::class,
		null,
		null
	) as RefreshServerConfigsUseCase, scope.get(
		AdProvider::class,
		null,
		null
	) as AdProvider, scope.get(
		AntivirusGateway::class,
		null,
		null
	) as AntivirusGateway, scope.get(
		DebugPanelGateway::class,
		null,
		null
	) as DebugPanelGateway, scope.get(
		PingHandler::class,
		null,
		null
	) as PingHandler, scope.get(
		NetworkUtils::class,
		null,
		null
	) as NetworkUtils
	)
}
