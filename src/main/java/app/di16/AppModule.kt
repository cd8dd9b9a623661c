package app.di16

import android.content.Context
import app.config.isProduction
import app.debug.DebugPanelViewModel
import app.config.EndpointRegistry
import app.domain.DomainViewModel
import app.storage2.SyleVia
import sylevia.SyleViaViewModel
import app.logging.NetworkLogRepository
import app.logger.NetworkLogger
import app.networklog.NetworkLoggerProvider
import app.logs.LogViewModel
import app.storage2.DebugPanelService
import debugpanel.DebugPanelHandler
/* not built yet (another build's gateway, see the README):
import app.storage2.ForwardingRepository
*/
import com.core.preference.provider.ProviderPreferenceStore
import debug.panel.navigation.DebugPanelNavigationApiImpl
import debugpanel.DebugPanelGateway
import debugpanel.api.DebugPanelNavigationApi as DebugNavigationApi
import debugpanel.noop.NoOpDebugPanelGateway
import debugpanel.noop.PackageUtilsProvider
import debugpanel.settings.DebugSettings
import debugpanel.connecttoip.ServerListViewModel
/* not built yet (the panel's other screens):
import bi.AfLinkViewModel
import debugpanel.api.DebugPanelServiceApi
import debugpanel.noop.NoOpDebugPanelService
*/
import debugpanel.shieldsubscription.ShieldSubscriptionViewModel
import debugpanel.subscription.DebugPanelSubscriptionViewModel
import debugsettings.DebugSettingsStore
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import app.preferences.PreferenceStore

// Made at each read, so that the flavour choice below is the one of that moment (a test that
// chooses the flavour with the debug panel loads it again).
val appModule: Module get() = module { defineAppModule() }

private fun Module.defineAppModule() {
    // Debug Panel - Only enabled in flavor with debug panel (productionWithDebugPanel)
    if (isProduction("productionWithDebugPanel")) {
        // ============ Flavor with Debug Panel: Enable all features ============

        // Gateway backed by the debug panel settings (app/storage2's ForwardingRepository is
        // another build's, over a store the tree lacks); the hosts follow its API pick.
        factory<DebugPanelGateway> { createDebugPanelPresenter() as DebugSettingsStore }
        single(named("endpoints"), createdAtStart = true) { EndpointRegistry.launchUpdates(get()) }
        // Debug Panel Service - Full implementation (the experiments' loader that the main view
        // model and the remote-config screen start)
        factory<DebugPanelHandler> {
            // A factory, so each lookup builds a new service rather than sharing one.
            DebugPanelService(
                get(), get()
            )
        }

        // Debug Panel Settings
        factory<DebugSettings> { createDebugPanelPresenter() }
        // Registered only in the debug panel flavor, under the qualifier that
        // createDebugPanelPresenter and the SyleVia "debugPanel" entry look up, so those
        // lookups resolve only in that flavor.
        single<PreferenceStore>(named("debugPanel")) { createDebugPanelPreferences() }
        // A single instance, so every consumer shares one SyleVia holding the same lazy
        // store handles.
        single<SyleVia> { createSettingsStore() }
        // The network log that the REST clients record in this flavour.
        single<NetworkLogger> { NetworkLoggerProvider(get()) }
    } else {
        // ============ Production without Debug Panel: All features disabled ============

        // Gateway - No-op
        factory<DebugPanelGateway> { NoOpDebugPanelGateway() }

        /* not built yet (the panel service's API is not in the tree):
        // Debug Panel Service - No-op (does nothing)
        factory<DebugPanelServiceApi> { NoOpDebugPanelService() }
        */
    }

    viewModel { createHomeViewModel() }
    // The caller must pass the owner (1: API hosts, 2: auth hosts) as an injection parameter.
    viewModel { params -> createBreachViewModel(params) }
    viewModel { createAiChatViewModel() }
    viewModel { createAccountViewModel() }
    viewModel { createMyAccountViewModel() }
    viewModel { createSubscriptionViewModel() }
    viewModel { createShieldViewModel() }
    viewModel { createPreferencesViewModel() }
    viewModel { createProductsViewModel() }
    /* not built yet (the panel's other screens):
    viewModel { createMockGpsViewModel() }
    */

    // Declared outside the flavor branch so DebugNavigationApi resolves in both flavors;
    // createBuildFlavorService repeats the same flavor check to pick the implementation.
    single<DebugNavigationApi> { createBuildFlavorService() }
}

private fun Scope.createDebugPanelPresenter(): DebugSettings {
    // Must use the same qualifier as the registration above; an unqualified lookup would not find
    // this store.
    val preferenceStore: PreferenceStore = this.get(named("debugPanel"))
    return DebugSettingsStore(preferenceStore)
}

private fun Scope.createDebugPanelPreferences(): PreferenceStore {
    val preferencesProvider: ProviderPreferenceStore = get()
    val context: Context = get()
    // Backed by the "debug_panel_prefs" store from the provider, using the application Context
    // from the container.
    return preferencesProvider.createPreferenceStore(context, "debug_panel_prefs", true)
}

// Every store is handed over unresolved and looked up on first use
private fun Scope.createSettingsStore(): SyleVia {
    // Each store is resolved on first read, so building SyleVia needs none of them
    // registered yet; a missing or misspelled qualifier fails only when that store is read.
    // Qualifiers must match their registrations exactly, including "quick settings" with its
    // space.
    val account: Lazy<PreferenceStore> = lazy { this.get(named("account")) }
    val remember: Lazy<PreferenceStore> = lazy { this.get(named("remember")) }
    val appTheme: Lazy<PreferenceStore> = lazy { this.get(named("appTheme")) }
    val language: Lazy<PreferenceStore> = lazy { this.get(named("language")) }
    val location: Lazy<PreferenceStore> = lazy { this.get(named("location")) }
    val allLocation: Lazy<PreferenceStore> = lazy { this.get(named("allLocation")) }
    val rateUs: Lazy<PreferenceStore> = lazy { this.get(named("rateUs")) }
    val analytics: Lazy<PreferenceStore> = lazy { this.get(named("analytics")) }
    val token: Lazy<PreferenceStore> = lazy { this.get(named("token")) }
    val autoConnect: Lazy<PreferenceStore> = lazy { this.get(named("autoConnect")) }
    val sSubtitle: Lazy<PreferenceStore> = lazy { this.get(named("shieldSubscription")) }
    val shieldData: Lazy<PreferenceStore> = lazy { this.get(named("shield")) }
    val quickSettings: Lazy<PreferenceStore> = lazy { this.get(named("quick settings")) }
    val products: Lazy<PreferenceStore> = lazy { this.get(named("products")) }
    val kinesis: Lazy<PreferenceStore> = lazy { this.get(named("kinesis")) }
    val debugPanel: Lazy<PreferenceStore> = lazy { this.get(named("debugPanel")) }
    val myAccount: Lazy<PreferenceStore> = lazy { this.get(named("myAccount")) }
    val intro: Lazy<PreferenceStore> = lazy { this.get(named("intro")) }
    val credentialManager: Lazy<PreferenceStore> = lazy { this.get(named("credentialManager")) }
    val breach: Lazy<PreferenceStore> = lazy { this.get(named("breach")) }
    val aiSubtitle: Lazy<PreferenceStore> = lazy { this.get(named("ai_chat")) }
    val mockGps : Lazy<PreferenceStore> = lazy { this.get(named("mock_gps")) }
    val baseSubscriptionStore : Lazy<PreferenceStore> = lazy { this.get(named("baseSubscription")) }
    return SyleVia(
        account,
        remember,
        appTheme,
        language,
        location,
        allLocation,
        rateUs,
        analytics,
        token,
        autoConnect,
        sSubtitle,
        shieldData,
        quickSettings,
        products,
        kinesis,
        debugPanel,
        myAccount,
        intro,
        credentialManager,
        breach,
        aiSubtitle,
        mockGps,
        baseSubscriptionStore,
    )
}

private fun Scope.createBuildFlavorService(): DebugNavigationApi = if (isProduction("productionWithDebugPanel")) {
    DebugPanelNavigationApiImpl()
} else {
    PackageUtilsProvider()
}

private fun Scope.createBreachViewModel(params: ParametersHolder): DomainViewModel =
    DomainViewModel(
        gateway = get<DebugPanelGateway>(),
        userGateway = get(),
        signOutInteractor = get(),
        networkUtilsProvider = get(),
        ownerId = params.get(),
    )

private fun Scope.createAiChatViewModel(): SyleViaViewModel =
    SyleViaViewModel(
        clearInteractor = lazy { this.get() },
    )

private fun Scope.createAccountViewModel(): NetworkLogRepository =
    NetworkLogRepository(
        get(),
    )

private fun Scope.createMyAccountViewModel(): LogViewModel =
    LogViewModel(
        get(),
    )

private fun Scope.createHomeViewModel(): DebugPanelViewModel =
    DebugPanelViewModel(
        get(),
        get()
    )

private fun Scope.createSubscriptionViewModel(): DebugPanelSubscriptionViewModel =
    DebugPanelSubscriptionViewModel(get())

private fun Scope.createShieldViewModel(): ShieldSubscriptionViewModel =
    ShieldSubscriptionViewModel(get())

private fun Scope.createPreferencesViewModel(): app.debug.cloaking.DebugPanelViewModel =
    app.debug.cloaking.DebugPanelViewModel(
        get(),
        get()
    )

private fun Scope.createProductsViewModel(): ServerListViewModel =
    ServerListViewModel(
        get(),
        get(),
        get(),
    )

/* not built yet (the panel's other screens):


private fun Scope.createMockGpsViewModel(): AfLinkViewModel =
    AfLinkViewModel(get())
*/
