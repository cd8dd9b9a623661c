/*
 * A Koin module that wires the products and subscription stack: preference stores, REST
 * dispatchers and gateways are singletons, while the repositories, the product gateway and the two
 * product use cases are factories. Each definition delegates to a private builder that resolves
 * its own dependencies from the same scope. The product chain runs from the products-qualified
 * dispatcher and store, through RemoteProductRepository and PreferencesRepositoryImpl, into
 * TunnelRepository and then both use cases. Each subscription gateway builds its own API client on
 * the auth hosts and pairs it with preference-backed state.
 */
package di3

import android.content.Context
import app.config.EndpointRegistry
import errors.ErrorDispatcher
import products.ProductGateway
import app.event.handler.ResultHandler
import local.PreferencesRepositoryImpl
import network2.ClientFactory
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import app.preferences.PreferenceStore
import app.products3.LoadProductsUseCase
import app.products3.RefreshProductsUseCase
import app.api.remote.ProductApi
import app.api.remote.RemoteProductRepository
import repository.PreferencesRepository
import product.repository.ProductRepository
import network.rest.BaseRestDispatcher
import app.preferences.PreferenceStoreProvider
import tunnel.repository.TunnelRepository
import app.usecase.BaseResponse
import app.usecase.ProductsUseCase
import app.data.DispatchingRemoteSource
import app.subscription2.SubscriptionGateway
import app.subscription3.SubscriptionApi
import app.subscription4.SubscriptionPrefs
import product.repository.ProductRepositoryImpl
import app.repository.ApiRepositoryImpl
import app.subscription.SubscriptionStore
import basesubscription.BaseSubscriptionGateway
import subscription.model.RemoteSubscriptionApi
import subscription.model.SubscriptionFeaturesApi

/**
 * Two singles share the products qualifier; Koin keys a definition by type plus qualifier, so the
 * PreferenceStore and the BaseRestDispatcher stay distinct and every lookup must name both.
 */
val productsModule: Module = module {
    single(named("products")) {
        createProductsPreferences(
            this,
            it
        )
    }
    // The lambda returns BaseRestDispatcher, so that is the type it is bound under, and it is the
    // type createProductsRepository requests.
    single(named("products")) {
        createProductsApi(
            this,
            it
        )
    }
    // Factories build a new object on every get, but the singletons they pull in are shared, so
    // each repository holds the same products store and dispatcher.
    factory {
        createProductsRepository(
            this,
            it
        )
    }
    factory {
        createPreferencesRepository(
            this,
            it
        )
    }
    // Bound as ProductGateway, the builder's return type; each resolution builds a new
    // PreferencesRepository and ProductRepository through the two factories above.
    factory {
        createPurchaseUseCase(
            this,
            it
        )
    }
    // Registered under BaseResponse, the declared return type, even though the instance is a
    // LoadProductsUseCase with a new ProductGateway.
    factory {
        createSlotUseCase(
            this,
            it
        )
    }
    // Registered under ProductsUseCase although the instance is a RefreshProductsUseCase, so
    // callers must request that interface.
    factory {
        createSlotReleaseUseCase(
            this,
            it
        )
    }
    single {
        createSubscriptionGateway(
            this,
            it
        )
    }
    // The inner get() resolves the Context argument by type, and createBaseSubscriptionGateway
    // reads this store back through the same qualifier.
    single(named("baseSubscription")) {
        (get<PreferenceStoreProvider>()).createPreferenceStore(get(), "base_subscription_prefs", true)
    }
    // The explicit type argument binds ApiRepositoryImpl under BaseSubscriptionGateway rather than
    // under its concrete type.
    single<BaseSubscriptionGateway> { createBaseSubscriptionGateway(this) }
}

/**
 * Resolves the provider and the Context by type with no qualifier, then opens the products_prefs
 * store.
 */
private fun createProductsPreferences(scope: Scope, params: ParametersHolder): PreferenceStore {
    return (scope.get(PreferenceStoreProvider::class, null, null) as PreferenceStoreProvider)
        .createPreferenceStore(scope.get(Context::class, null, null) as Context, "products_prefs", true)
}


/**
 * Builds a ProductApi client for the auth hosts with a single ResultHandler in its handler list.
 */
private fun createProductsApi(scope: Scope, params: ParametersHolder): BaseRestDispatcher {
    return (scope.get(ClientFactory::class, null, null) as ClientFactory)
        .createRequest(ProductApi::class, EndpointRegistry.authHosts,
        listOf(scope.get(ResultHandler::class, null, null) as ResultHandler))
}


/**
 * Depends on the products-qualified dispatcher, so renaming the qualifier on that single breaks
 * this lookup at runtime.
 */
private fun createProductsRepository(scope: Scope, params: ParametersHolder): ProductRepository {
    return RemoteProductRepository(
        scope.get(BaseRestDispatcher::class, named("products"), null) as BaseRestDispatcher
    )
}

private fun createPreferencesRepository(scope: Scope, params: ParametersHolder): PreferencesRepository {
    return PreferencesRepositoryImpl(
        scope.get(PreferenceStore::class, named("products"), null) as PreferenceStore
    )
}

private fun createPurchaseUseCase(scope: Scope, params: ParametersHolder): ProductGateway {
    return TunnelRepository(
        scope.get(PreferencesRepository::class, null, null) as PreferencesRepository,
        scope.get(ProductRepository::class, null, null) as ProductRepository
    )
}

private fun createSlotUseCase(scope: Scope, params: ParametersHolder): BaseResponse {
    return LoadProductsUseCase(
        scope.get(ProductGateway::class, null, null) as ProductGateway,
        scope.get(ErrorDispatcher::class, null, null) as ErrorDispatcher
    )
}

private fun createSlotReleaseUseCase(scope: Scope, params: ParametersHolder): ProductsUseCase {
    return RefreshProductsUseCase(
        scope.get(ProductGateway::class, null, null) as ProductGateway,
        scope.get(ErrorDispatcher::class, null, null) as ErrorDispatcher
    )
}

/**
 * The account's subscription: the subscription service on the auth hosts and the state kept in
 * the account and remember-me stores (the auth module's, one store per file).
 */
private fun createSubscriptionGateway(scope: Scope, params: ParametersHolder): SubscriptionGateway {
    // The SubscriptionApi client is built inline and never registered, so it lives only inside
    // this gateway, which is created once as a single.
    val api = (scope.get(ClientFactory::class, null, null) as ClientFactory)
        .createRequest(SubscriptionApi::class, EndpointRegistry.authHosts,
        listOf(scope.get(ResultHandler::class, null, null) as ResultHandler))
    // Resolution throws unless PreferenceStore definitions named account and remember exist in the
    // running Koin graph.
    return ProductRepositoryImpl(
        DispatchingRemoteSource(api),
        SubscriptionPrefs(
            scope.get(PreferenceStore::class, named("account"), null) as PreferenceStore,
            scope.get(PreferenceStore::class, named("remember"), null) as PreferenceStore
        )
    )
}

/** The account's plans of every product line (the subscription service's v3 list) and their flags in the "baseSubscription" store. */
private fun createBaseSubscriptionGateway(scope: Scope): BaseSubscriptionGateway = ApiRepositoryImpl(
    RemoteSubscriptionApi(
        scope.get<ClientFactory>().createRequest(SubscriptionFeaturesApi::class, EndpointRegistry.authHosts, listOf(scope.get<ResultHandler>()))
    ),
    SubscriptionStore(scope.get(named("baseSubscription")))
)
