/*
 * Builds the Koin module that wires up sign-in, sign-up, token refresh and the auth screens. One
 * shared ClientFactory creates three REST dispatchers, and several preference stores are each tied
 * to their own file. Because these carry named qualifiers, every lookup must use the same
 * qualifier string. Stateful pieces are singles, while the gateways, use cases and view models are
 * factories that are rebuilt on each lookup. ResultHandler, PreferenceStoreProvider and several
 * utilities are resolved from the container and have no binding in this module.
 */
package app.di6

import app.task.AccountGateway
import app.task.AccountRepository
import app.task.AuthRepository
import app.task.LocalAccountSource
import app.account.data.AccountRepositoryImpl
import app.auth.AuthFlowInteractor
import app.auth.EmailLookupUseCase
import app.auth.LoginUseCase
import app.auth.RegistrationUseCase
import app.auth.SignUpInteractor
import app.auth.StartupRunner
import app.user2.UserGateway
import app.auth.SyncWorker
import app.auth.TvAuthInteractor
import app.clock.TimeFormatter
import app.cooldown.CooldownStore
import app.credential.GoogleCredentialProvider
import app.credential.api.GoogleCredentialManager
import app.config.EndpointRegistry
import app.device2.DeviceUtils
import app.error.AutoConnectRequest
import app.domain.CredentialsProvider
import app.domain.DomainProvider
import app.domainholder.DomainHolder
import app.foreground.AppUtils
import app.preferences.PreferenceStore
import app.preferences.PreferenceStoreProvider
import app.event.handler.ResultHandler
import app.signup.SignUpViewModel
import auth.AuthApi
import auth.DeviceAuthApi
import auth.storage.SecureCredentialStore
import zenvevo.SplashViewModel
import login.SignInViewModel
import navigation.AuthNavigationApiImpl
import refreshtoken.RefreshTokenApi
import refreshtoken.RemoteTokenRepository
import refreshtoken.TokenUpdater
import token.TokenGateway
import tokenstore.TokenPreferenceStore
import network.rest.BaseRestDispatcher
import network2.ClientFactory
import network2.ClientFactoryImpl
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Kept private and exposed only through getAuthModule, so callers load the module itself rather
 * than its definitions.
 */
private val authModule = module {
    single<ClientFactory> { ClientFactoryImpl() }
    // "authDomain" and "tokenDomain" both target EndpointRegistry.signInHosts but use different
    // API classes, so each needs its own single. "mainDomain" pairs DeviceAuthApi with authHosts.
    single<BaseRestDispatcher>(named("authDomain")) {
        get<ClientFactory>().createRequest(
            AuthApi::class,
            EndpointRegistry.signInHosts,
            listOf(get<ResultHandler>()),
        )
    }

    single<BaseRestDispatcher>(named("mainDomain")) {
        get<ClientFactory>().createRequest(
            DeviceAuthApi::class,
            EndpointRegistry.authHosts,
            listOf(get<ResultHandler>()),
        )
    }

    // Each lookup creates a new DomainHolder, but both dispatchers are singles, so every holder
    // shares the same two instances. The argument order is auth first, then main.
    factory<DomainProvider> {
        val auth = get<BaseRestDispatcher>(named("authDomain"))
        val main = get<BaseRestDispatcher>(named("mainDomain"))
        DomainHolder(auth , main)
    }
    // A new SecureCredentialStore is made on each lookup, but it reads and writes the single
    // "account" and "remember" stores, so saved credentials are shared by all instances.
    factory<CredentialsProvider> { SecureCredentialStore(
        accountStorage = get<PreferenceStore>(named("account")),
        globalStorage = get<PreferenceStore>(named("remember")),
    ) }
    // Every named store uses its own file name, so no two stores share data. If a qualifier here
    // and at a lookup differ, Koin fails only when that lookup runs.
    single<PreferenceStore>(named("account")) {
        get<PreferenceStoreProvider>().createPreferenceStore(get(), "account_prefs", true)
    }
    single<PreferenceStore>(named("remember")) {
        get<PreferenceStoreProvider>().createPreferenceStore(get(), "remember_me_prefs", true)
    }


    // The get() calls are resolved by type in constructor order, so reordering the constructor
    // parameters requires reordering them here.
    factory<AccountGateway> {
        AccountRepositoryImpl(
            get<DomainProvider>(),
            get<CredentialsProvider>(),
            get<AppUtils>(),
            get<DeviceUtils>(),
            get<TimeFormatter>(),
            get<UserGateway>(),
        )
    }
    factory<LocalAccountSource> { AuthNavigationApiImpl() }
    // Google's credential manager for the sign-in and sign-up view models, with its prompt's
    // cooldown in the "credentialManager" store.
    single<PreferenceStore>(named("credentialManager")) {
        get<PreferenceStoreProvider>().createPreferenceStore(get(), "credential_manager_prefs", true)
    }
    // A new provider and CooldownStore are made on each lookup, yet the cooldown state lives in
    // the single "credentialManager" store, so it survives across instances.
    factory<GoogleCredentialManager> { GoogleCredentialProvider(get(), CooldownStore(get(named("credentialManager")))) }
    // The tokens: one store and one refresher for the whole app, so that refreshes run one at a
    // time (RefreshTokenContext).
    single<PreferenceStore>(named("token")) {
        get<PreferenceStoreProvider>().createPreferenceStore(get(), "token_prefs", true)
    }
    single<BaseRestDispatcher>(named("tokenDomain")) {
        get<ClientFactory>().createRequest(
            RefreshTokenApi::class,
            EndpointRegistry.signInHosts,
            listOf(get<ResultHandler>()),
        )
    }
    single<TokenGateway> {
        // The same TokenPreferenceStore object is handed to both TokenUpdater and
        // RemoteTokenRepository, so the refresher and the remote repository work on one store.
        val store = TokenPreferenceStore(get(named("token")))
        TokenUpdater(store, RemoteTokenRepository(get(named("tokenDomain")), store), get(), get(), get())
    }
    // The type of each bare get() is inferred from the matching constructor parameter.
    factory { LoginUseCase(get(), get(), get()) }
    factory { AuthFlowInteractor(get(), get()) }
    factory { TvAuthInteractor(get(), get(), get(), get(), get()) }
    factory { RegistrationUseCase(get(), get()) }
    factory { SignUpInteractor(get(), get()) }
    // not in the tree: factory<SessionInteractor> { SessionInteractorImpl(get(), get()) }
    factory { EmailLookupUseCase(get(), get()) }
    // Koin keys this binding by the AuthRepository class alone, because type arguments are erased.
    // A lookup of AuthRepository with any other type argument would still resolve to SyncWorker.
    factory<AuthRepository<AutoConnectRequest>> {
        SyncWorker(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    // StartupRunner takes thirteen dependencies that are all resolved by type, so each parameter
    // type needs exactly one unqualified binding in the container.
    factory<AccountRepository> {
        StartupRunner(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }

    factory {
        SignInViewModel(
            get(),
            get(),
            get(),
            get(),
        )
    }

    factory { SignUpViewModel(get(), get(), get()) }
    // These names are fully qualified because login.SignInViewModel is already imported under the
    // same simple name.
    factory { com.cyvilio.presentation.tv.forgotpassaword.ForgotPasswordViewModel(get()) }
    factory { com.cyvilio.presentation.tv.signin.SignInViewModel(get(), get(), get(), get(), get()) }
    factory { app.auth.otp.OtpAuthViewModel(get(), get()) }
    factory { app.auth.presentation.OtpRecoveryViewModel(get(), get()) }
    // Fully qualified because SignUpViewModel is already imported under the same simple name.
    // not in the tree: factory { com.cyvilio.presentation.tv.signup.SignUpViewModel(get()) }
    factory { SplashViewModel() }
    // not in the tree: factory { app.profile.ProfileViewModel() }
    // not in the tree: factory { app.main.MainViewModel() }
}

/**
 * Registers auth-related dependencies.
 */
fun getAuthModule(): Module = authModule
