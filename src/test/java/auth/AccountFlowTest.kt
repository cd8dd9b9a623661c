package auth

import account.AccountRepository
import account.AccountTokenRemoteSource
import account.AuthTokenUseCase
import app.accountlink.AccountLinkViewModel
import android.os.Looper
import network.rest.BaseRestDispatcher
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import app.account.data.AccountRepositoryImpl
import app.auth.AuthFlowInteractor
import app.auth.EmailLookupUseCase
import app.auth.RegistrationUseCase
import app.auth.SignUpInteractor
import app.auth.LoginUseCase
import app.auth.TvAuthInteractor
import app.user2.UserGateway
import com.user.api.UserV2
import kotlinx.coroutines.flow.flowOf
import app.clock.TrueTimeClock
import app.device2.DeviceInfoProvider
import app.domainholder.DomainHolder
import app.error.AutoConnectRequest
import app.foreground.AndroidAppInfo
import app.network.NetworkUtils
import app.preferences.EncryptedPreferenceStoreFactory
import app.result2.ErrorResult
import app.result2.Success
import app.slots.LoadAccountSlotsUseCase
import app.slots.SlotsInfoStore
import app.task.AccountRepository as SignInSteps
import app.task.AuthV3Response
import auth.storage.SecureCredentialStore
import auth.validation.ValidationCodes
import crypto.KeystoreCipher
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.rest.RestSettings
import network2.ClientFactoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import androidx.activity.ComponentActivity
import android.content.ComponentName
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import analytics.AnalyticsApi
import app.credential.api.GoogleCredentialManager
import app.di7.ServiceLocator
import app.errors.impl.ErrorRegistryImpl
import app.navigation2.FeatureNavigatorImpl
import app.navigation2.FeatureNavigatorViewModel
import app.task.AccountGateway
import cloaking.CloakingGateway
import com.constant.NavigationType
import com.ralvidor.connect.R
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performScrollTo
import app.navigation2.NavTypeProvider
import java.lang.reflect.Proxy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import app.signup.SignUpViewModel
import login.LoginScreen
import login.SignInViewModel
import logger.AnalyticsLogger
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import refreshtoken.RefreshTokenApi
import refreshtoken.RemoteTokenRepository
import refreshtoken.TokenUpdater
import stubs.backend.AccountRoutes
import stubs.backend.BackendServer
import tokenstore.TokenPreferenceStore

/**
 * Sign up, sign in and the account's device slots against the backend replacement, through the
 * app's gateways, use cases and token refresh.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountFlowTest {
    internal val server = BackendServer(0)
    internal val app: Application = RuntimeEnvironment.getApplication()
    internal lateinit var tokens: TokenUpdater
    internal lateinit var gateway: AccountRepositoryImpl
    internal lateinit var steps: SignInSteps
    private val dispatched = mutableListOf<app.error.ApiError>()
    private val noUser = object : UserGateway {
        override val user = flowOf<UserV2?>(null)
        override suspend fun sync() = Unit
        override suspend fun fetchSettings(sessionId: String) = ErrorResult(emptyList())
    }
    @Before
    fun setUp() {
        startKoin { androidContext(app) }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        RestSettings.baseUrl = server.baseUrl()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val stores = EncryptedPreferenceStoreFactory(KeystoreCipher())
        val clients = ClientFactoryImpl()
        val device = DeviceInfoProvider(app)
        val appInfo = AndroidAppInfo(app, "com.ralvidor.connect", "1.0", "1.0", 1, "production", 1, Any::class)
        val clock = TrueTimeClock(NetworkUtils(app))
        val tokenStore = TokenPreferenceStore(stores.createPreferenceStore(app, "token_prefs", true))
        val refresh = RemoteTokenRepository(clients.createRequest(RefreshTokenApi::class, listOf("https://gate-one.example")), tokenStore)
        tokens = TokenUpdater(tokenStore, refresh, appInfo, device, clock)
        gateway = AccountRepositoryImpl(
            DomainHolder(
                clients.createRequest(AuthApi::class, listOf("https://gate-one.example")),
                clients.createRequest(DeviceAuthApi::class, listOf("https://main.example")),
            ),
            SecureCredentialStore(stores.createPreferenceStore(app, "account_prefs", true), stores.createPreferenceStore(app, "remember_me_prefs", true)),
            appInfo, device, clock,
        )
        // What StartupRunner does first; the rest of its loading belongs to the other parts.
        steps = object : SignInSteps {
            override suspend fun storeTokens(response: AuthV3Response) {
                tokens.saveAccessToken(response.accessToken)
                tokens.saveRefreshToken(response.refreshToken)
            }
            override suspend fun runStartupTasks() = Unit
            override suspend fun loadUser() = Unit
            override suspend fun checkTrial() = Unit
            override suspend fun loadSubscriptions() = Unit
            override suspend fun applyCloaking() = Unit
            override suspend fun loadDefaultSettings() = Unit
        }
    }

    private val errors = object : ErrorDispatcher {
        override fun dispatch(errors: List<app.error.ApiError>) { dispatched += errors }
        override fun addErrorListener(listener: ErrorDispatcher.ErrorListener) = Unit
        override fun removeErrorListener(listener: ErrorDispatcher.ErrorListener) = Unit
    }

    private fun slots() = AccountRepository(
        AccountTokenRemoteSource(ClientFactoryImpl().createRequest(account.AccountApi::class, listOf("https://main.example"))),
        SlotsInfoStore(EncryptedPreferenceStoreFactory(KeystoreCipher()).createPreferenceStore(app, "myAccount", true)),
    )

    @After
    fun tearDown() {
        // The screen's view model is closed and its state writes applied, or the next Compose test never gets idle.
        screenModels.forEach { it.viewModelScope.cancel() }
        Snapshot.sendApplyNotifications()
        RestSettings.baseUrl = null
        server.close()
        stopKoin()
    }

    @Test
    fun signUpThenSignInRefusesEmptyFieldsAndAWrongPassword() = runBlocking {
        val signedUp = RegistrationUseCase(gateway, steps).execute(RegistrationUseCase.Params("ann@example.com", "secret-pass")).await()
        assertTrue(signedUp is Success)
        assertTrue(tokens.tokenFlow.first()!!.startsWith("Bearer "))

        val signIn = AuthFlowInteractor(gateway, steps)
        val empty = signIn.execute(AuthFlowInteractor.SignInRequest("", "", false)).await() as ErrorResult
        assertEquals(listOf(ValidationCodes.emptyEmail, ValidationCodes.emptyPassword), empty.errors.map { it.status })
        val wrong = signIn.execute(AuthFlowInteractor.SignInRequest("ann@example.com", "not-her-pass", false)).await() as ErrorResult
        assertEquals("password" to "Incorrect email or password.", wrong.errors.single().let { it.name to it.message })

        assertTrue(signIn.execute(AuthFlowInteractor.SignInRequest("ann@example.com", "secret-pass", true)).await() is Success)
        assertEquals("ann@example.com", gateway.savedEmail().first())
        assertEquals("secret-pass", gateway.password.first())
    }

    internal val screenModels = mutableListOf<ViewModel>()

    /** An interface whose every member answers [answer]; Object's own members keep their identity meaning. */
    internal inline fun <reified T> fake(crossinline answer: (java.lang.reflect.Method) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> T::class.java.simpleName
                else -> answer(method)
            }
        } as T

    /** What the auth view models take from Koin: the account gateway, the analytics, the errors, the user. */
    internal fun loadAuthDependencies() = loadKoinModules(module {
        single<AccountGateway> { gateway }
        single<AnalyticsLogger> { testing.SilentAnalytics }
        single<AnalyticsApi> { ServiceLocator() }
        single<ErrorDispatcher> { ErrorRegistryImpl() }
        single<UserGateway> { noUser }
    })

    /** Google's credential manager, a sign-in service outside the app: it keeps nothing here. */
    internal fun credentials() = fake<GoogleCredentialManager> { null }

    @Test
    fun signUpRefusesAnInvalidEmailThenMakesTheAccount() {
        loadAuthDependencies()
        val viewModel = SignUpViewModel(RegistrationUseCase(gateway, steps), credentials(), SignUpInteractor(gateway, steps)).also { screenModels += it }
        fun outcome(): SignUpViewModel.SignUpStatus {
            repeat(500) { if (viewModel.signUpStatus.value.success || viewModel.signUpStatus.value.errors != null) return viewModel.signUpStatus.value; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            error("no answer")
        }

        viewModel.setEmail("not-an-email")
        viewModel.setPassword("secret-pass")
        viewModel.onLaunch(NavigationType.SIGN_UP)
        assertEquals(ValidationCodes.invalidEmail, outcome().errors!!.single().status)
        viewModel.setEmail("joy@example.com")
        viewModel.onLaunch(NavigationType.SIGN_UP)
        assertTrue(outcome().success)
        assertTrue(server.route(AccountRoutes::class.java).account("joy@example.com") != null)
    }

    @Test
    fun aGoogleAccountSignsInWithItsToken() = runBlocking {
        // The backend replacement takes a Google account's e-mail as its token and makes the account.
        assertTrue(SignUpInteractor(gateway, steps).execute(SignUpInteractor.GoogleRequest("gus@example.com")).await() is Success)
        assertTrue(tokens.tokenFlow.first()!!.startsWith("Bearer "))
        assertTrue(server.route(AccountRoutes::class.java).account("gus@example.com") != null)
    }

    @Test
    fun aRefreshThatTheServerRefusesEndsTheSession() = runBlocking {
        val accounts = server.route(AccountRoutes::class.java)
        accounts.accessLifetimeMillis = -1000
        RegistrationUseCase(gateway, steps).execute(RegistrationUseCase.Params("eve@example.com", "secret-pass")).await()

        // Another server that holds no session of this device.
        BackendServer(0).use { other ->
            RestSettings.baseUrl = other.baseUrl()
            assertTrue(LoadAccountSlotsUseCase(tokens, errors, slots()).execute(AutoConnectRequest()).await() is ErrorResult)
        }
        assertEquals(AuthState.EXPIRED, tokens.authStateFlow().first())
    }

    @Test
    fun theTvSignsInOnceItsCodeIsConfirmed() = runBlocking {
        RegistrationUseCase(gateway, steps).execute(RegistrationUseCase.Params("tia@example.com", "secret-pass")).await()
        tokens.clearTokens()
        val tv = TvAuthInteractor(noUser, gateway, errors, LoginUseCase(gateway, DeviceInfoProvider(app), tokens), steps)
            .execute(AutoConnectRequest())

        // The code the TV shows is confirmed on the web page by the signed-in user.
        val code = gateway.codeFlow().first { !it.isNullOrEmpty() }!!
        assertTrue(server.route(AccountRoutes::class.java).approveDeviceCode(code, "tia@example.com"))
        assertTrue(tv.await() is Success)
        assertTrue(tokens.tokenFlow.first()!!.startsWith("Bearer "))
    }

    @Test
    fun passwordResetIsAskedOnlyForAnAccountThatExists() = runBlocking {
        RegistrationUseCase(gateway, steps).execute(RegistrationUseCase.Params("cid@example.com", "secret-pass")).await()
        val lookup = EmailLookupUseCase(errors, gateway)

        assertTrue(lookup.execute(EmailLookupUseCase.Request("cid@example.com")).await() is Success)
        val unknown = lookup.execute(EmailLookupUseCase.Request("nobody@example.com")).await() as ErrorResult
        assertEquals("email", unknown.errors.single().name)
        val invalid = lookup.execute(EmailLookupUseCase.Request("not-an-email")).await() as ErrorResult
        assertEquals(ValidationCodes.invalidEmail, invalid.errors.single().status)
        assertEquals(1, server.route(AccountRoutes::class.java).account("cid@example.com").passwordResets)
    }

    @Test
    fun theAccountWebPageTokenIsAskedWithTheSignedInToken() = runBlocking {
        RegistrationUseCase(gateway, steps).execute(RegistrationUseCase.Params("dee@example.com", "secret-pass")).await()
        val pages = AuthTokenUseCase(errors, slots(), tokens).execute(AutoConnectRequest()).await() as Success
        assertTrue(pages.value.token!!.isNotEmpty())
    }

    @Test
    fun theAccountPageOpensSignedInThroughItsOneTimeToken() {
        runBlocking { RegistrationUseCase(gateway, steps).execute(RegistrationUseCase.Params("fay@example.com", "secret-pass")).await() }
        loadKoinModules(module {
            single<ErrorDispatcher> { errors }
            single<BaseRestDispatcher>(named("webDomain")) { ClientFactoryImpl().createRequest(account.AccountApi::class, listOf("https://account.main.example")) }
        })
        val links = AccountLinkViewModel(AuthTokenUseCase(errors, slots(), tokens), gateway)

        links.openPath("/devices/", needsAuth = true, hasBaseUrl = false)
        repeat(200) { if (links.pendingLinkFlow().value.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertTrue(links.pendingLinkFlow().value.matches(Regex("https://account\\.main\\.example/account-auth/[0-9a-f-]+/\\?route=/devices/")))
    }

    @Test
    fun anExpiredTokenIsRefreshedBeforeTheSlotRequestIsSentAgain() = runBlocking {
        val accounts = server.route(AccountRoutes::class.java)
        accounts.accessLifetimeMillis = -1000
        RegistrationUseCase(gateway, steps).execute(RegistrationUseCase.Params("bob@example.com", "secret-pass")).await()
        accounts.accessLifetimeMillis = 60 * 60 * 1000L
        val expired = tokens.tokenFlow.first()

        val slots = slots()
        val info = LoadAccountSlotsUseCase(tokens, errors, slots).execute(AutoConnectRequest()).await() as Success

        assertNotEquals(expired, tokens.tokenFlow.first())
        assertEquals(1 to listOf("device-1"), info.value.total to info.value.devices.map { it.udid })
        assertEquals(info.value, slots.accountInfo().first())
        assertEquals(emptyList<app.error.ApiError>(), dispatched)
    }
}
