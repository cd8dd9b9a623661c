/*
 * Builds a Koin module that registers factory bindings for subscription use cases, the cancel-flow
 * route provider and screen view models, so each injection gets a new instance. The top-level
 * module value passes itself to defineAppModule, which attaches every binding; private Scope
 * extension helpers then construct each object, pulling constructor arguments from the same Koin
 * graph through get(). Only the PaywallViewModel helper reads the caller's parameters; every other
 * helper ignores params. Whether SubscriptionStatusUseCase is bound here depends on a build check.
 */
package app.di14

import app.config.isProduction
import app.layout.TalleVexViewModel
import app.braberel.BrabeRelViewModel
import paywall.FirstPaywallViewModel
import app.paywall.PaywallViewModel
import app.annual.AnnualSwitchViewModel
import app.subscription2.ReleaseSlotUseCase
import app.subscription2.SubscriptionStatusUseCase
import app.subscription2.TokenGatewayUseCase
import app.subscription2.VerifyPurchaseUseCase
import app.subscription5.ReleaseSlotUseCaseImpl
import app.subscription5.SubscriptionFetcher
import app.subscription5.SubscriptionStateResolver
import app.subscription5.SubscriptionVerifier
import cancelflow.AreYouSureViewModel
import cancelflow.CancelFeedbackViewModel
import cancelflow.CancelFlowViewModel
import cancelflow.LtoOfferViewModel
import cancelflow.WeAreSorryViewModel
import oz.CancelFlowRouteProvider
import subscription.navigation.SubscriptionNavigationApiImpl
import app.auth.ReceiptSignInInteractor
import app.repository.SubscriptionSyncUseCase
import app.subscription.usecase.SubscriptionStatusUseCase as SubscriptionsLoadUseCase
import app.task.AuthRequest
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

// Создаем основной модуль приложения
val module: Module = module {
    // The module under construction is handed over, so every binding is attached while this module
    // value is initialised.
    defineAppModule(this)
}

// not built yet (cynozo/SubscriptionRateUsUseCase, the debug-panel flavour's status use case):
// private fun Scope.createSessionManager(params: ParametersHolder): SubscriptionStatusUseCase =
//     SubscriptionRateUsUseCase(prefs = this.get(), api = this.get(), logStore = this.get())

// The account and remember-me stores are bound in app.di6's auth module; the subscription service,
// its remote source, SubscriptionPrefs and SubscriptionGateway (ProductRepositoryImpl) in
// di3.productsModule: one binding each.

private fun Scope.createSubscriptionVerifier(params: ParametersHolder): TokenGatewayUseCase =
    SubscriptionVerifier(get(), get(), get())

/**
 * Each get() is resolved by the type of the matching SubscriptionFetcher constructor parameter, so
 * each of those types must be bound in a loaded module, or creating this use case fails.
 */
private fun Scope.createSubscriptionInteractor(params: ParametersHolder): VerifyPurchaseUseCase =
    SubscriptionFetcher(get(), get(), get(), get())

private fun defineAppModule(module: Module) {
    module.factory<TokenGatewayUseCase> { params ->
        this.createSubscriptionVerifier(params)
    }

    module.factory<VerifyPurchaseUseCase> { params ->
        this.createSubscriptionInteractor(params)
    }

    // The resolver is bound under its own concrete type, separately from the
    // SubscriptionStatusUseCase binding below; both helpers build a new SubscriptionStateResolver
    // from the same three resolved arguments.
    module.factory<SubscriptionStateResolver> { params ->
        this.createCatalogRepository(params)
    }
    // SubscriptionStatusUseCase is bound here only when isProduction returns false for
    // "productionWithDebugPanel"; in the other branch this module adds no binding for that type.
    if (!isProduction("productionWithDebugPanel")) {
        module.factory<SubscriptionStatusUseCase> { params ->
            this.createCatalogRepositoryRelease(params)
        }
    } else {
        // not built yet: module.factory<SubscriptionStatusUseCase> { params -> this.createSessionManager(params) }
    }

    // The load of the account's and the add-ons' subscriptions (the MQTT events, the loading after a sign-in).
    module.factory<SubscriptionsLoadUseCase> {
        // Ten dependencies are resolved in constructor order, each by its declared parameter type.
        SubscriptionSyncUseCase(get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }

    // AuthRequest: the paywall's sign-in with a purchase (PaymentScreenViewModel.submitPaymentResult).
    module.factory<AuthRequest> { ReceiptSignInInteractor(get(), get()) }

    // The helper's name does not match its result: it returns ReleaseSlotUseCaseImpl with three
    // resolved dependencies.
    module.factory<ReleaseSlotUseCase> { params ->
        this.createAccountRepository(params)
    }

    // CancelFlowRouteProvider is served by a SubscriptionNavigationApiImpl that needs nothing from
    // the graph.
    module.factory<CancelFlowRouteProvider> { params ->
        this.createSessionStore(params)
    }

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
    // The caller must pass a String parameter when requesting this view model, for example through
    // parametersOf; otherwise Koin cannot create it.
    return PaywallViewModel(params.get<String>())
}

private fun Scope.createProfileViewModel(params: ParametersHolder): BrabeRelViewModel {
    return BrabeRelViewModel(get(), get(), get())
}
private fun Scope.createCheckoutViewModel(params: ParametersHolder): FirstPaywallViewModel {
    return FirstPaywallViewModel(get(), get(), get())
}
private fun Scope.createHomeViewModel(params: ParametersHolder): CancelFeedbackViewModel {
    // Built without dependencies, so a new, independent instance is returned on every injection.
    return CancelFeedbackViewModel()
}

private fun Scope.createPaymentViewModel(params: ParametersHolder): TalleVexViewModel {
    return TalleVexViewModel(get(), get(), get())
}

private fun Scope.createSplashViewModel(params: ParametersHolder): WeAreSorryViewModel {
    return WeAreSorryViewModel()
}

private fun Scope.createSettingsViewModel(params: ParametersHolder): CancelFlowViewModel {
    // productGateway is resolved by type from the current scope, so it receives whatever instance
    // the graph binds for that type.
    return CancelFlowViewModel(
        productGateway = this.get()
    )
}

private fun Scope.createSubscriptionViewModel(params: ParametersHolder): AnnualSwitchViewModel {
    // Both named arguments are resolved by their parameter types from the current scope.
    return AnnualSwitchViewModel(
        timeUtilsProvider = this.get(),
        subscriptionGateway = this.get()

    )
}

private fun Scope.createCatalogRepository(params: ParametersHolder): SubscriptionStateResolver = SubscriptionStateResolver(get(), get(), get())

/**
 * The same resolver class is returned as SubscriptionStatusUseCase, so it has to implement that
 * interface for this to compile.
 */
private fun Scope.createCatalogRepositoryRelease(params: ParametersHolder): SubscriptionStatusUseCase = SubscriptionStateResolver(get(), get(), get())

private fun Scope.createAuthViewModel(params: ParametersHolder): LtoOfferViewModel {
    return LtoOfferViewModel(get())
}

private fun Scope.createOnboardingViewModel(params: ParametersHolder): AreYouSureViewModel {
    return AreYouSureViewModel()
}

/**
 * The helper's name does not match its result, which is a new SubscriptionNavigationApiImpl
 * exposed as CancelFlowRouteProvider.
 */
private fun Scope.createSessionStore(params: ParametersHolder): CancelFlowRouteProvider {
    return SubscriptionNavigationApiImpl()
}

private fun Scope.createAccountRepository(params: ParametersHolder): ReleaseSlotUseCase {
    return ReleaseSlotUseCaseImpl(get(), get(), get())
}
