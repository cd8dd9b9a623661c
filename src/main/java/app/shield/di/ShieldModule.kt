package app.shield.di

import android.content.Context
import app.antivirus.slots.AntivirusSlotResolver
import app.antivirus.slots.ShieldLicenceActivator
import app.antivirus.slots.ShieldLicenceActiveChecker
import shield.licence.GetShieldLicenceInteractor
import shield.licence.ShieldLicenceActiveInteractor
import app.config.isProduction
import app.preferences.PreferenceStoreProvider
import app.preferences.PreferenceStore
import app.shield.data.ShieldSubscriptionGatewayImpl
import app.shield.debug.ShieldDebugActionHandler
import shield.interactor.GetShieldSubscriptionStateInteractor
import shield.ShieldSubscriptionGateway
import repository.ShieldSubscriptionRepository
import app.shield.subscription.ShieldSubscriptionStore
import java.util.Calendar
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Shield feature: subscription DI.
 */
// Made at each read, so that the flavour choice below is the one of that moment (as app.di16's).
val shieldModule: Module get() = module { declareShieldDefinitions(this) }

/**
 * One name qualifies two bindings of different types, the REST dispatcher and the preference
 * store. Each consumer picks its binding by the type it expects.
 */
private const val QUALIFIER_SHIELD_SUBSCRIPTION = "shieldSubscription"

@Suppress("LongMethod")
private fun declareShieldDefinitions(module: Module) {
    // These two are singles, so every consumer shares one dispatcher and one store. All other
    // definitions here are factories and build a new instance on each resolve.
    // not built yet (the licence and refresh requests, app.shield.remote): module.single<BaseRestDispatcher>(named(QUALIFIER_SHIELD_SUBSCRIPTION)) { provideSubscriptionRestApi(it) }
    module.single<PreferenceStore>(named(QUALIFIER_SHIELD_SUBSCRIPTION)) { providePreferenceStore(it) }
    module.factory<ShieldSubscriptionRepository> { provideSubscriptionStorage(it) }
    // not built yet (app.shield.remote): module.factory<SubscriptionProvider> { provideSubscriptionProvider(it) }
    module.factory<ShieldSubscriptionGateway> { provideSubscriptionService(it) }
    // The licence requests go to the licence server's stand-in (app.shield.remote.LicenceServer, under stubs/).
    module.factory<GetShieldLicenceInteractor> { provideSubscriptionSync(it) }
    module.factory<ShieldLicenceActiveInteractor> { provideSubscriptionCache(it) }
    // The same class is also bound below as GetShieldSubscriptionStateInteractor. The two bindings
    // are separate factories and share no instance.
    module.factory<AntivirusSlotResolver> { provideSubscriptionController(it) }
    // The debug-panel flavor swaps in the debug handler for the subscription state
    if (!isProduction("productionWithDebugPanel")) {
        // Consumers of GetShieldSubscriptionStateInteractor, such as the fetcher and the
        // activator, get whichever of these two branches was registered.
        module.factory<GetShieldSubscriptionStateInteractor> { provideSubscriptionGate(it) }
    } else {
        module.factory<GetShieldSubscriptionStateInteractor> { provideDebugSubscriptionGate(it) }
    }
    // not built yet (app.shield.domain): module.factory<ShieldSubscriptionStateInteractor> { provideSubscriptionRepository(it) }
    // not built yet: module.factory<ShieldSubscriptionUseCase> { provideSubscriptionUseCase(it) }
    // Because this is a factory, each resolve calls Calendar.getInstance(). A consumer therefore
    // gets a calendar set to the time it was built, not a shared one.
    module.factory { provideCalendar(it) }
}

// ===== Network =====

// private fun Scope.provideSubscriptionRestApi(params: ParametersHolder): BaseRestDispatcher {
//     val clientFactory = get<ClientFactory>()
//     return clientFactory.create(
//         restApiClass = SubscriptionRestApi::class,
//         authHosts = EndpointRegistry.getAuthHosts(),
//         responseHandlers = listOf(get<ResultHandler>()),
//     )
// }

// ===== Data =====

private fun Scope.providePreferenceStore(params: ParametersHolder): PreferenceStore {
    return get<PreferenceStoreProvider>().createPreferenceStore(
        context = get<Context>(),
        namePreference = "shield subscription",
        encrypted = true,
    )
}

/**
 * The type for get() is inferred from the constructor parameter. The qualifier is required because
 * the store is registered only under that name. An unqualified get() would fail to resolve.
 */
private fun Scope.provideSubscriptionStorage(params: ParametersHolder): ShieldSubscriptionRepository =
    ShieldSubscriptionStore(
        preferenceStore = get(named(QUALIFIER_SHIELD_SUBSCRIPTION)),
    )

/**
 * Resolves the qualified dispatcher, for the same reason as the store above.
 */
// private fun Scope.provideSubscriptionProvider(params: ParametersHolder): SubscriptionProvider =
//     SubscriptionProviderImpl(
//         restApi = get(named(QUALIFIER_SHIELD_SUBSCRIPTION)),
//     )

private fun Scope.provideSubscriptionService(params: ParametersHolder): ShieldSubscriptionGateway =
    ShieldSubscriptionGatewayImpl(
        storage = get(),
    )

// ===== Sync =====

private fun Scope.provideSubscriptionSync(params: ParametersHolder): GetShieldLicenceInteractor =
    ShieldLicenceActivator(
        tokenGateway = get(),
        errorDispatcher = get(),
        shieldSubscriptionGateway = get(),
        getShieldSubscriptionStateInteractor = get(),
        getShieldLicenceActiveInteractor = get(),
        context = get(),
    )

// ===== Cache =====

private fun Scope.provideSubscriptionCache(params: ParametersHolder): ShieldLicenceActiveInteractor =
    ShieldLicenceActiveChecker(
        tokenGateway = get(),
        errorDispatcher = get(),
        shieldSubscriptionGateway = get(),
        calendar = get(),
    )

// ===== Controller =====
private fun Scope.provideSubscriptionController(params: ParametersHolder): AntivirusSlotResolver =
    AntivirusSlotResolver(
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
    )

// ===== Domain =====

private fun Scope.provideSubscriptionGate(params: ParametersHolder): GetShieldSubscriptionStateInteractor =
    AntivirusSlotResolver(
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
    )

private fun Scope.provideDebugSubscriptionGate(
    params: ParametersHolder,
): GetShieldSubscriptionStateInteractor = ShieldDebugActionHandler(
    debugPanelGateway = get(),
    shieldSubscriptionGateway = get(),
    getShieldSubscriptionStateInteractorImpl = get(),
)

/**
 * Its getSubscriptionState dependency follows the flavor branch chosen above.
 */
// private fun Scope.provideSubscriptionRepository(params: ParametersHolder): ShieldSubscriptionStateInteractor =
//     ShieldSubscriptionStateFetcher(
//         tokenGateway = get(),
//         errorDispatcher = get(),
//         getSubscriptionState = get(),
//         shieldSubscriptionGateway = get(),
//     )

// ===== Use cases =====

// private fun Scope.provideSubscriptionUseCase(params: ParametersHolder): ShieldSubscriptionUseCase =
//     ShieldSubscriptionUseCaseImpl(
//         tokenGateway = get(),
//         errorDispatcher = get(),
//         getSubscriptionState = get(),
//         subscriptionNetworkService = get(),
//     )

// ===== Calendar =====

private fun Scope.provideCalendar(params: ParametersHolder): Calendar = Calendar.getInstance()
