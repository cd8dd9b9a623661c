package app.di9

import account.AccountApi
import account.AccountRepository
import account.AccountTokenRemoteSource
import account.AccountViewModel
import account.AuthTokenUseCase
import android.content.Context
import app.config.EndpointRegistry
import app.event.handler.ResultHandler
import app.language.LanguageGateway
import app.slots.LoadAccountSlotsUseCase
import app.slots.SlotsInfoStore
import app.subscription2.SubscriptionGateway
import app.task.AuthRepository
import com.core.network.provider.ProviderRestApiDispatcher
import com.core.preference.provider.ProviderPreferenceStore
import i10.AccountRemoteSource
import i10.AccountStore
import j10.AccountRepositoryApi
import j10.SlotsUseCase
import l10.MyAccountNavigationApi
import lh.PreferenceStore
import m00.TokenGateway
import m10.ScreenNavigationApi
import network.rest.BaseRestDispatcher
import qy.ProductGateway
import ru.MyAccountNavigationApiImpl
import si.ErrorDispatcher
import su.ScreenNavigationApiImpl
import w10.ShieldSubscriptionGateway
import x10.GetShieldSubscriptionStateInteractor

/**
 * DI-модуль аккаунта: хранилища, REST API, репозитории, юзкейсы, вью-модель и навигация
 */

val accountModule: y60.a_2 = e70.b_2.b(false, { module: y60.a_2 -> declareAccountDefinitions(module) }, 1, null)

/**
 * Declares every account binding on the module. Each block builds a definition, wraps it, passes
 * it to module.f, and then hands the module and the wrapper to u60.e_2.
 */
private fun declareAccountDefinitions(module: y60.a_2) {
    // Preference store ========================
    val preferenceQualifier = a70.b_2.b("myAccount")
    // The preference store is bound under the "myAccount" name with Singleton kind. The
    // AccountStore lookup below passes the same "myAccount" string, so change both together.
    val preferenceStoreDefinition = u60.b_2(
        b70.c_2.e.a(),
        PreferenceStore::class,
        preferenceQualifier,
        { scope: c70.a_2, _: z60.a_2 -> providePreferenceStore(scope) },
        u60.d_2.Singleton,
        emptyList()
    )
    // Only the two Singleton definitions are wrapped with w60.f_2 and get the extra module.h call
    // when module.e() is true. The Factory definitions use w60.a_2 and skip that call.
    val preferenceStoreFactory = w60.f_2(preferenceStoreDefinition)
    module.f(preferenceStoreFactory)
    if (module.e()) {
        module.h(preferenceStoreFactory)
    }
    u60.e_2(module, preferenceStoreFactory)

    // REST API ========================
    val restApiQualifier = a70.b_2.b("myAccount")
    // The dispatcher is also bound under "myAccount". The AccountRemoteSource lookup below passes
    // that name to get this dispatcher.
    val restApiDefinition = u60.b_2(
        b70.c_2.e.a(),
        BaseRestDispatcher::class,
        restApiQualifier,
        { scope: c70.a_2, _: z60.a_2 ->
            provideRestApi(
                scope,
                scope.c<ProviderRestApiDispatcher>(ProviderRestApiDispatcher::class, null, null)
            )
        },
        u60.d_2.Singleton,
        emptyList()
    )
    val restApiFactory = w60.f_2(restApiDefinition)
    module.f(restApiFactory)
    if (module.e()) {
        module.h(restApiFactory)
    }
    u60.e_2(module, restApiFactory)

    // DataSource ========================
    val remoteSourceDefinition = u60.b_2(
        b70.c_2.e.a(),
        AccountRemoteSource::class,
        null,
        { scope: c70.a_2, _: z60.a_2 ->
            val qualifier = a70.b_2.c("myAccount")
            // Resolves the dispatcher with the "myAccount" name, which is the one built for
            // AccountApi in provideRestApi.
            provideAccountMapper(scope.c<BaseRestDispatcher>(BaseRestDispatcher::class, qualifier, null))
        },
        u60.d_2.Factory,
        emptyList()
    )
    val remoteSourceFactory = w60.a_2(remoteSourceDefinition)
    module.f(remoteSourceFactory)
    u60.e_2(module, remoteSourceFactory)

    // Repository ========================
    val repositoryDefinition = u60.b_2(
        b70.c_2.e.a(),
        AccountRepositoryApi::class,
        null,
        { scope: c70.a_2, _: z60.a_2 ->
            provideAccountUseCases(
                scope.c<AccountRemoteSource>(AccountRemoteSource::class, null, null),
                scope.c<AccountStore>(AccountStore::class, null, null)
            )
        },
        u60.d_2.Factory,
        emptyList()
    )
    // AccountStore is declared further down. That is fine because it is resolved only when this
    // lambda runs, not while the definitions are being declared.
    val repositoryFactory = w60.a_2(repositoryDefinition)
    module.f(repositoryFactory)
    u60.e_2(module, repositoryFactory)

    // Store ========================
    val storeDefinition = u60.b_2(
        b70.c_2.e.a(),
        AccountStore::class,
        null,
        { scope: c70.a_2, _: z60.a_2 ->
            val qualifier = a70.b_2.c("myAccount")
            // Uses the "myAccount" preference store, the same name that providePreferenceStore
            // creates the store under.
            provideAccountRepository(scope.c<PreferenceStore>(PreferenceStore::class, qualifier, null))
        },
        u60.d_2.Factory,
        emptyList()
    )
    val storeFactory = w60.a_2(storeDefinition)
    module.f(storeFactory)
    u60.e_2(module, storeFactory)

    // UseCase ========================
    val authTokenDefinition = u60.b_2(
        b70.c_2.e.a(),
        AuthTokenUseCase::class,
        null,
        { scope: c70.a_2, _: z60.a_2 ->
            provideAccountInteractor(
                scope.c<ErrorDispatcher>(ErrorDispatcher::class, null, null),
                scope.c<AccountRepositoryApi>(AccountRepositoryApi::class, null, null),
                scope.c<TokenGateway>(TokenGateway::class, null, null)
            )
        },
        u60.d_2.Factory,
        emptyList()
    )
    // AuthTokenUseCase and the SlotsUseCase below take the same three dependencies, but in
    // different parameter orders.
    val authTokenFactory = w60.a_2(authTokenDefinition)
    module.f(authTokenFactory)
    u60.e_2(module, authTokenFactory)

    // View model ========================
    val viewModelDefinition = u60.b_2(
        b70.c_2.e.a(),
        AccountViewModel::class,
        null,
        { scope: c70.a_2, _: z60.a_2 ->
            provideAccountViewModel(
                scope.c<SubscriptionGateway>(SubscriptionGateway::class, null, null),
                scope.c<ShieldSubscriptionGateway>(ShieldSubscriptionGateway::class, null, null),
                scope.c<AuthRepository>(AuthRepository::class, null, null),
                scope.c<GetShieldSubscriptionStateInteractor>(GetShieldSubscriptionStateInteractor::class, null, null),
                scope.c<LanguageGateway>(LanguageGateway::class, null, null),
                scope.c<ProductGateway>(ProductGateway::class, null, null)
            )
        },
        u60.d_2.Factory,
        emptyList()
    )
    // None of the view model's six dependencies is declared in this module.
    val viewModelFactory = w60.a_2(viewModelDefinition)
    module.f(viewModelFactory)
    u60.e_2(module, viewModelFactory)

    // Route ========================
    val accountNavigationDefinition = u60.b_2(
        b70.c_2.e.a(),
        MyAccountNavigationApi::class,
        null,
        { _: c70.a_2, _: z60.a_2 -> provideEmptyService() },
        u60.d_2.Factory,
        emptyList()
    )
    val accountNavigationFactory = w60.a_2(accountNavigationDefinition)
    module.f(accountNavigationFactory)
    u60.e_2(module, accountNavigationFactory)

    // Both navigation definitions ignore the scope and build their implementations with no
    // arguments.
    val screenNavigationDefinition = u60.b_2(
        b70.c_2.e.a(),
        ScreenNavigationApi::class,
        null,
        { _: c70.a_2, _: z60.a_2 -> provideDefaultService() },
        u60.d_2.Factory,
        emptyList()
    )
    val screenNavigationFactory = w60.a_2(screenNavigationDefinition)
    module.f(screenNavigationFactory)
    u60.e_2(module, screenNavigationFactory)

    // SlotsUseCase is served by LoadAccountSlotsUseCase.
    val slotsDefinition = u60.b_2(
        b70.c_2.e.a(),
        SlotsUseCase::class,
        null,
        { scope: c70.a_2, _: z60.a_2 ->
            provideAccountService(
                scope.c<TokenGateway>(TokenGateway::class, null, null),
                scope.c<ErrorDispatcher>(ErrorDispatcher::class, null, null),
                scope.c<AccountRepositoryApi>(AccountRepositoryApi::class, null, null)
            )
        },
        u60.d_2.Factory,
        emptyList()
    )
    val slotsFactory = w60.a_2(slotsDefinition)
    module.f(slotsFactory)
    u60.e_2(module, slotsFactory)
}

/**
 * Creates the store under the fixed name "myAccount", using the Context resolved from the same
 * scope.
 */
private fun providePreferenceStore(context: c70.a_2): PreferenceStore {
    return context.c<ProviderPreferenceStore>(ProviderPreferenceStore::class, null, null)
        .createStore(context.c<Context>(Context::class, null, null), "myAccount", true)
}

private fun provideRestApi(context: c70.a_2,
                           clientFactory: ProviderRestApiDispatcher): BaseRestDispatcher {
    // The client targets AccountApi on EndpointRegistry.authHosts. ResultHandler is the only entry
    // in the list passed with it.
    val requestHandler: BaseRestDispatcher =
        clientFactory.createClient(AccountApi::class, EndpointRegistry.authHosts, listOf(
            context.c<ResultHandler>(ResultHandler::class, null, null),
        ))
    return requestHandler
}


private fun provideAccountMapper(
    requestHandler: BaseRestDispatcher): AccountRemoteSource {
    return AccountTokenRemoteSource(requestHandler)
 }

private fun provideAccountUseCases(
    accountDataSource: AccountRemoteSource,
    sharedPref: AccountStore): AccountRepositoryApi {
    return AccountRepository(accountDataSource, sharedPref)
}
// инициализируем стор аккаунта ========================
private fun provideAccountRepository(preferenceStore: PreferenceStore): AccountStore {
    // AccountStore is served by SlotsInfoStore, backed by the "myAccount" preference store.
    return SlotsInfoStore(preferenceStore = preferenceStore)
}

private fun provideAccountInteractor(errorDispatcher: ErrorDispatcher,
                                     accountRepositoryApi: AccountRepositoryApi,
                                     tokenGateway: TokenGateway
): AuthTokenUseCase {
    return AuthTokenUseCase(errorDispatcher = errorDispatcher,
        accountRepository = accountRepositoryApi, tokenGateway = tokenGateway)
}



private fun provideAccountViewModel(
    subscriptionGateway: SubscriptionGateway,
    shieldSubscriptionGateway: ShieldSubscriptionGateway,
    authRepository: AuthRepository,
    shieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
    languageGateway: LanguageGateway,
    purchaseGateway: ProductGateway
): AccountViewModel {
    // Arguments are passed by name, so this function's parameter order can differ from the
    // constructor's.
    return AccountViewModel(
        subscriptionGateway = subscriptionGateway,
        shieldSubscriptionGateway = shieldSubscriptionGateway,
        shieldSubscriptionStateInteractor = shieldSubscriptionStateInteractor,
        authRepository = authRepository,
        languageGateway = languageGateway,
        purchaseGateway = purchaseGateway
    )
}

private fun provideEmptyService(): MyAccountNavigationApi {
    return MyAccountNavigationApiImpl()
}

private fun provideDefaultService(): ScreenNavigationApi {
    return ScreenNavigationApiImpl()
}

private fun provideAccountService(tokenGateway: TokenGateway,
                                  errorDispatcher: ErrorDispatcher,  accountRepository: AccountRepositoryApi, ): SlotsUseCase {
    return LoadAccountSlotsUseCase(
        tokenGateway = tokenGateway,
        errorDispatcher = errorDispatcher,
        accountRepository = accountRepository
    )
}
