package app.di14

import app.annual.AnnualSwitchViewModel
import app.config.EndpointRegistry
import app.config.isProduction
import app.data.DispatchingRemoteSource
import app.event.handler.ResultHandler
import app.layout.TalleVexViewModel
import app.braberel.BrabeRelViewModel
import paywall.FirstPaywallViewModel
import app.paywall.PaywallViewModel
import com.core.preference.provider.ProviderPreferenceStore
import app.subscription2.ReleaseSlotUseCase
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.subscription2.TokenGatewayUseCase
import app.subscription2.VerifyPurchaseUseCase
import app.subscription3.SubscriptionApi
import app.subscription4.SubscriptionPrefs
import app.subscription5.ReleaseSlotUseCaseImpl
import app.subscription5.SubscriptionFetcher
import app.subscription5.SubscriptionStateResolver
import app.subscription5.SubscriptionVerifier
import cancelflow.AreYouSureViewModel
import cancelflow.CancelFeedbackViewModel
import cancelflow.CancelFlowViewModel
import cancelflow.LtoOfferViewModel
import cancelflow.WeAreSorryViewModel
import network.rest.BaseRestDispatcher
import com.core.network.provider.ProviderRestApiDispatcher
import product.repository.ProductRepositoryImpl
import subscription.navigation.SubscriptionNavigationApiImpl
import cancelroute.CancelFlowRouteProvider
import app.preferences.PreferenceStore
import productsource.LocalProductStore
import productsource.RemoteProductApi
import cynozo.SubscriptionRateUsUseCase
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named
import org.koin.dsl.module

// Создаем основной модуль приложения
val module: Module = module {
    // Every binding is added to this one module instance by defineAppModule.
    defineAppModule(this)
}

private fun Scope.createSessionManager(params: ParametersHolder): SubscriptionStatusUseCase {
    return SubscriptionRateUsUseCase(
        prefs = this.get(),
        api = this.get(),
        logStore = this.get()
    )
}

/**
 * An encrypted store named "account_prefs". Its only difference from the remember-me store is the
 * name.
 */
private fun Scope.createAccountPreferences(params: ParametersHolder): PreferenceStore {
    val factory = this.get<ProviderPreferenceStore>()
    return factory.preferenceStore(
        context = this.get(),
        name = "account_prefs",
        secured = true
    )
}

private fun Scope.createRememberMePreferences(params: ParametersHolder): PreferenceStore {
    val factory = this.get<ProviderPreferenceStore>()
    return factory.preferenceStore(
        context = this.get(),
        name = "remember_me_prefs",
        secured = true
    )
}

/**
 * Each call returns a new SubscriptionPrefs, but every one wraps the same two singleton stores.
 */
private fun Scope.createFirstLaunchPreferences(params: ParametersHolder): LocalProductStore {
    return SubscriptionPrefs(
        accountPrefs = this.get(named("account")),
        rememberMePrefs = this.get(named("remember"))
    )
}

/**
 * Registered as a single, so the hosts are read from EndpointRegistry only once, on first
 * resolution. The one ResultHandler sees every call made through this client.
 */
private fun Scope.createPlatformRestClient(params: ParametersHolder) = this
    .get<ProviderRestApiDispatcher>()
    .create(
        SubscriptionApi::class,
        baseUrls = EndpointRegistry.getAuthHosts(),
        interceptors = listOf(this.get<ResultHandler>()),
    )

private fun Scope.createOnboardingDataSource(params: ParametersHolder): RemoteProductApi =
    DispatchingRemoteSource(apiClient = this.get(named("subscription")))

/**
 * Takes the factory-bound RemoteProductApi and LocalProductStore, so each repository gets its own
 * source objects.
 */
private fun Scope.createOnboardingRepository(params: ParametersHolder): SubscriptionGateway =
    ProductRepositoryImpl(
        remoteSource = this.get(),
        localSource = this.get()
    )


private fun Scope.createSubscriptionVerifier(params: ParametersHolder): TokenGatewayUseCase =
    SubscriptionVerifier(
        validator = this.get(),
        remoteSource = this.get(),
        sessionProvider = this.get()
    )

private fun Scope.createSubscriptionInteractor(params: ParametersHolder): VerifyPurchaseUseCase =
    SubscriptionFetcher(
        remoteSource = this.get(),
        sessionProvider = this.get(),
        validator = this.get(),
        cache = this.get()
    )

private fun defineAppModule(module: Module) {
    // The two PreferenceStore singles are told apart only by qualifier. An unqualified
    // get<PreferenceStore>() matches neither, and createFirstLaunchPreferences depends on the
    // names "account" and "remember".
    module.single<PreferenceStore>(qualifier = named("account")) { params ->
        this.createAccountPreferences(params)
    }

    module.single<PreferenceStore>(qualifier = named("remember")) { params ->
        this.createRememberMePreferences(params)
    }

    // Factory binding, so no LocalProductStore state is kept between resolutions; anything shared
    // lives in the underlying preference stores.
    module.factory<LocalProductStore> { params ->
        this.createFirstLaunchPreferences(params)
    }

    // Qualified as "subscription". createOnboardingDataSource looks it up by this same name, so
    // the two strings must stay equal.
    module.single<BaseRestDispatcher>(qualifier = named("subscription")) { params ->
        this.createPlatformRestClient(params)
    }

    module.factory<RemoteProductApi> { params ->
        this.createOnboardingDataSource(params)
    }

    module.factory<SubscriptionGateway> { params ->
        this.createOnboardingRepository(params)
    }

    module.factory<TokenGatewayUseCase> { params ->
        this.createSubscriptionVerifier(params)
    }

    module.factory<VerifyPurchaseUseCase> { params ->
        this.createSubscriptionInteractor(params)
    }

    module.factory<SubscriptionStateResolver> { params ->
        this.createCatalogRepository(params)
    }
    // Evaluated once, when the module is defined, not on each lookup. Exactly one
    // SubscriptionStatusUseCase binding is registered: SubscriptionStateResolver when this check
    // is false, SubscriptionRateUsUseCase when it is true.
    if (!isProduction("productionWithDebugPanel")) {
        module.factory<SubscriptionStatusUseCase> { params ->
            this.createCatalogRepositoryRelease(params)
        }
    } else {
        module.factory<SubscriptionStatusUseCase> { params ->
            this.createSessionManager(params)
        }
    }

    module.factory<ReleaseSlotUseCase> { params ->
        this.createAccountRepository(params)
    }

    module.factory<CancelFlowRouteProvider> { params ->
        this.createSessionStore(params)
    }

    // Every view model here is a factory, so each resolution creates a new instance that shares
    // none of its own state with others.
    module.factory<PaywallViewModel> { params ->
        this.createLoginViewModel(params)
    }

    module.factory<BrabeRelViewModel> { params ->
        this.createProfileViewModel(params)
    }

    module.factory<TalleVexViewModel> { params ->
        this.createPaymentViewModel(params)
    }
    module.factory<AnnualSwitchViewModel> { params ->
        this.createSubscriptionViewModel(params)
    }

    module.factory<CancelFlowViewModel> { params ->
        this.createSettingsViewModel(params)
    }

    module.factory<CancelFeedbackViewModel> { params ->
        this.createHomeViewModel(params)
    }

    module.factory<WeAreSorryViewModel> { params ->
        this.createSplashViewModel(params)
    }
    module.factory<LtoOfferViewModel> { params ->
        this.createAuthViewModel(params)
    }
    module.factory<AreYouSureViewModel> { params ->
        this.createOnboardingViewModel(params)
    }


    module.factory<FirstPaywallViewModel> { params ->
        this.createCheckoutViewModel(params)
    }
}

// Вспомогательные функции
private fun Scope.createLoginViewModel(params: ParametersHolder): PaywallViewModel {
    // The caller must pass a String as a parameter when resolving PaywallViewModel. Resolving it
    // without one fails.
    return PaywallViewModel(
        authService = this.get(),
        releaseSlotUseCase = this.get(),
        subscriptionValidator = this.get(),
        languageGateway = this.get(),
        initialLanguageCode = params.get<String>()
    )
}

private fun Scope.createProfileViewModel(params: ParametersHolder): BrabeRelViewModel {
    return BrabeRelViewModel(
        paywallGateway = this.get(),
        deepLinkHandler = this.get(),
        subscriptionValidator = this.get()
    )
}
private fun Scope.createCheckoutViewModel(params: ParametersHolder): FirstPaywallViewModel {
    return FirstPaywallViewModel(
        priceFormatter = this.get(),
        dateFormatter = this.get(),
        languageGateway = this.get()
    )
}
private fun Scope.createHomeViewModel(params: ParametersHolder): CancelFeedbackViewModel {
    return CancelFeedbackViewModel()
}

private fun Scope.createPaymentViewModel(params: ParametersHolder): TalleVexViewModel {
    return TalleVexViewModel(
        paywallGateway = this.get(),
        dateFormatter = this.get(),
        priceFormatter = this.get()
    )
}

private fun Scope.createSplashViewModel(params: ParametersHolder): WeAreSorryViewModel {
    return WeAreSorryViewModel()
}

private fun Scope.createSettingsViewModel(params: ParametersHolder): CancelFlowViewModel {
    return CancelFlowViewModel(
        productGateway = this.get()
    )
}

private fun Scope.createSubscriptionViewModel(params: ParametersHolder): AnnualSwitchViewModel {
    return AnnualSwitchViewModel(
        priceFormatter = this.get(),
        priceTotalFmt = this.get()

    )
}

private fun Scope.createCatalogRepository(params: ParametersHolder): SubscriptionStateResolver = SubscriptionStateResolver(
    orderHistory = this.get(),
    insightsApi = this.get(),
    userIdProvider = this.get()
)

/**
 * Builds the same object as createCatalogRepository but typed as SubscriptionStatusUseCase, so it
 * can fill that binding. Each call builds a new resolver, separate from any
 * SubscriptionStateResolver resolved directly.
 */
private fun Scope.createCatalogRepositoryRelease(params: ParametersHolder): SubscriptionStatusUseCase = SubscriptionStateResolver(
    orderHistory = this.get(),
    insightsApi = this.get(),
    userIdProvider = this.get()
)

private fun Scope.createAuthViewModel(params: ParametersHolder): LtoOfferViewModel {
    return LtoOfferViewModel(
        priceFormatter = this.get()
    )
}

private fun Scope.createOnboardingViewModel(params: ParametersHolder): AreYouSureViewModel {
    return AreYouSureViewModel()
}

private fun Scope.createSessionStore(params: ParametersHolder): CancelFlowRouteProvider {
    return SubscriptionNavigationApiImpl()
}

private fun Scope.createAccountRepository(params: ParametersHolder): ReleaseSlotUseCase {
    return ReleaseSlotUseCaseImpl(
        sessionInterceptor = this.get(),
        eventPublisher = this.get(),
        auth = this.get()
    )
}
