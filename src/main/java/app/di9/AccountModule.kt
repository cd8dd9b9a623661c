package app.di9

import account.AccountApi
import account.AccountRepository
import account.AccountTokenRemoteSource
import account.AuthTokenUseCase
import android.content.Context
import app.config.EndpointRegistry
import app.event.handler.ResultHandler
import app.language.LanguageGateway
import app.slots.LoadAccountSlotsUseCase
import app.repository.ShieldLicenceCheck
import app.subscription.usecase.BaseSubscriptionUseCase
import app.slots.SlotsInfoStore
import app.subscription2.SubscriptionGateway
import app.task.AuthRepository
import com.core.network.provider.ProviderRestApiDispatcher
import app.preferences.PreferenceStoreProvider as ProviderPreferenceStore
import datasource.AccountRemoteSource
import datasource.AccountStore
import gateway.AccountGateway as AccountRepositoryApi
import app.slots.LoadAccountSlotsUseCase as SlotsUseCase
import account.MyAccountNavigationApi
import account.AccountViewModel
import app.error.AutoConnectRequest
import ru.MyAccountNavigationApiImpl
import shield.interactor.GetShieldSubscriptionStateInteractor
import app.preferences.PreferenceStore
import token.TokenGateway
import webview.api.SupportDialogArgs as ScreenNavigationApi
import webview.navigation.WebViewNavigationApiImpl
import app.accountlink.AccountLinkViewModel
import network.rest.BaseRestDispatcher
import products.ProductGateway
import errors.ErrorDispatcher
import shield.ShieldSubscriptionGateway
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * DI-модуль аккаунта: хранилища, REST API, репозитории, юзкейсы, вью-модель и навигация
 */

val accountModule: Module = module {
    // Preference store ========================
    // The preference store is bound under the "myAccount" name with Singleton kind. The
    // AccountStore lookup below passes the same "myAccount" string, so change both together.
    single<PreferenceStore>(named("myAccount")) { providePreferenceStore(this) }

    // REST API ========================
    // The dispatcher is also bound under "myAccount". The AccountRemoteSource lookup below passes
    // that name to get this dispatcher.
    single<BaseRestDispatcher>(named("myAccount")) { provideRestApi(this, get<ProviderRestApiDispatcher>()) }

    // DataSource ========================
    // Resolves the dispatcher with the "myAccount" name, which is the one built for AccountApi in
    // provideRestApi.
    factory<AccountRemoteSource> { provideAccountMapper(get(named("myAccount"))) }

    // Repository ========================
    // AccountStore is declared further down. That is fine because it is resolved only when this
    // lambda runs, not while the definitions are being declared.
    factory<AccountRepositoryApi> { provideAccountUseCases(get(), get()) }

    // Store ========================
    // Uses the "myAccount" preference store, the same name that providePreferenceStore creates the
    // store under.
    factory<AccountStore> { provideAccountRepository(get(named("myAccount"))) }

    // UseCase ========================
    // AuthTokenUseCase and the SlotsUseCase below take the same three dependencies, but in
    // different parameter orders.
    factory { provideAccountInteractor(get(), get(), get()) }

    // View model ========================
    // None of the view model's six dependencies is declared in this module.
    viewModel { provideAccountViewModel(get(), get(), get(), get(), get(), get()) }

    // Route ========================
    // Both navigation definitions ignore the scope and build their implementations with no
    // arguments.
    factory<MyAccountNavigationApi> { provideEmptyService() }
    factory<ScreenNavigationApi> { provideDefaultService() } binds arrayOf(ui.icon.WebViewUi::class)
    // The web view screen's view model (the account web page's links and the screen's flags).
    viewModel { AccountLinkViewModel(get(), get()) }
    // The account's web site, on whose domain the web view opens a page given by its path (the
    // help's terms and privacy); AccountLinkViewModel injects it under this name.
    single<BaseRestDispatcher>(named("webDomain")) {
        get<ProviderRestApiDispatcher>().createRequest(AccountApi::class, listOf("https://account.app.example"))
    }

    // SlotsUseCase is served by LoadAccountSlotsUseCase.
    factory { provideAccountService(get(), get(), get()) }
    // The slots' load of the four plans, with the Shield licence's refresh (the tree's own; the
    // written LoadSubscriptionSlotsInteractor, which read the account's slot alone, stays unbound).
    factory<BaseSubscriptionUseCase> { ShieldLicenceCheck(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
}

/**
 * Creates the store under the fixed name "myAccount", using the Context resolved from the same
 * scope.
 */
private fun providePreferenceStore(context: Scope): PreferenceStore {
    return context.get<ProviderPreferenceStore>()
        .createPreferenceStore(context.get<Context>(), "myAccount", true)
}

private fun provideRestApi(context: Scope,
                           clientFactory: ProviderRestApiDispatcher): BaseRestDispatcher {
    // The client targets AccountApi on EndpointRegistry.authHosts. ResultHandler is the only entry
    // in the list passed with it.
    val requestHandler: BaseRestDispatcher =
        clientFactory.createRequest(AccountApi::class, EndpointRegistry.authHosts, listOf(
            context.get<ResultHandler>(),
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
        accountGateway = accountRepositoryApi, tokenGateway = tokenGateway)
}



private fun provideAccountViewModel(
    subscriptionGateway: SubscriptionGateway,
    shieldSubscriptionGateway: ShieldSubscriptionGateway,
    authRepository: AuthRepository<AutoConnectRequest>,
    shieldSubscriptionStateInteractor: GetShieldSubscriptionStateInteractor,
    languageGateway: LanguageGateway,
    purchaseGateway: ProductGateway
): AccountViewModel {
    // Arguments are passed by name, so this function's parameter order can differ from the
    // constructor's.
    return AccountViewModel(
        subscriptionGateway = subscriptionGateway,
        shieldSubscriptionGateway = shieldSubscriptionGateway,
        getShieldSubscriptionStateInteractor = shieldSubscriptionStateInteractor,
        signOutUserInteractor = authRepository,
        languageGateway = languageGateway,
        productGateway = purchaseGateway
    )
}

private fun provideEmptyService(): MyAccountNavigationApi {
    return MyAccountNavigationApiImpl()
}

private fun provideDefaultService(): ScreenNavigationApi {
    return WebViewNavigationApiImpl()
}

private fun provideAccountService(tokenGateway: TokenGateway,
                                  errorDispatcher: ErrorDispatcher,  accountRepository: AccountRepositoryApi, ): SlotsUseCase {
    return LoadAccountSlotsUseCase(
        tokenGateway = tokenGateway,
        errorDispatcher = errorDispatcher,
        myAccountGateway = accountRepository
    )
}
