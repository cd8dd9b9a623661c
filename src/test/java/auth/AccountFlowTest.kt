package auth

import app.task.AuthRepository
import app.subscription2.TokenGatewayUseCase
import app.subscription.usecase.SubscriptionStatusUseCase
import app.vpn2.PingHandler
import app.vpn2.RefreshVpnConfig
import app.error.AuthFailure
import androidx.work.Configuration
import androidx.work.WorkManager
import debugpanel.DebugPanelGateway
import debugpanel.noop.NoOpDebugPanelGateway
import shield.ShieldSubscriptionGateway
import breach.BreachAlertGateway
import account2.AiChatGateway
import gateway.FavoritesGateway
import app.di6.getAuthModule
import app.user2.userModule
import app.di9.accountModule
import org.koin.core.Koin
import token.TokenGateway
import testing.vpnModules
import account.AccountTokenRemoteSource
import account.AuthTokenUseCase
import app.accountlink.AccountLinkViewModel
import android.os.Looper
import network.rest.BaseRestDispatcher
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import belmetix.scheduleAlarm
import com.obvivik.ScanAlarm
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import refreshtoken.RefreshTokenApi
import refreshtoken.RemoteTokenRepository
import refreshtoken.TokenUpdater
import stubs.backend.AccountRoutes
import stubs.backend.BackendServer
import tokenstore.TokenPreferenceStore
import testing.deviceOnline
import testing.stopApp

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
    /** The other parts' bindings that their modules (not built yet) give. */
    private fun otherParts() = module {
        single<ErrorDispatcher> { errors }
        single<AnalyticsApi> { ServiceLocator() }
        single<AnalyticsLogger> { testing.SilentAnalytics }
        // The config refresh's ping run (its handler waits for the VPN part) pings nothing.
        factory { RefreshVpnConfig(get(), get(), get(), object : PingHandler() {
            override suspend fun handle(request: PingHandler.Request) = createResult(PingHandler.Response(false))
        }) }
        // The trial check and the subscriptions' load (the subscription part's): nothing to load.
        factory<TokenGatewayUseCase> { object : TokenGatewayUseCase(get(), get()) {
            override suspend fun execute(request: AutoConnectRequest, token: String) = createResult(AuthFailure())
        } }
        factory<SubscriptionStatusUseCase> { object : SubscriptionStatusUseCase(get(), get()) {
            override suspend fun execute(request: Request, token: String) = createError(emptyList())
        } }
        // The antivirus module's gateway takes the debug panel's (app.di4's, of a build without the panel).
        factory<DebugPanelGateway> { NoOpDebugPanelGateway() }
        // What the sign-out resets of the other add-on features (Shield, breach alerts, AI chat, mock location).
        single { fake<ShieldSubscriptionGateway> { null } }
        single { fake<BreachAlertGateway> { null } }
        single { fake<AiChatGateway> { null } }
        single { fake<FavoritesGateway> { null } }
    }

    internal lateinit var koin: Koin

    @Before
    fun setUp() {
        deviceOnline(app, server)
        // The sign-out asks WorkManager for the real-time protection's work (the Application configures it).
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // The Application's modules: the auth and account modules with the ones their classes take from.
        koin = startKoin {
            androidContext(app)
            modules(vpnModules(app) + listOf(di3.productsModule, userModule, getAuthModule(), accountModule, di2.appModule, otherParts()))
        }.koin
        tokens = koin.get<TokenGateway>() as TokenUpdater
        gateway = koin.get<AccountGateway>() as AccountRepositoryImpl
        steps = koin.get()
    }

    private val errors = object : ErrorDispatcher {
        override fun dispatch(errors: List<app.error.ApiError>) { dispatched += errors }
        override fun addErrorListener(listener: ErrorDispatcher.ErrorListener) = Unit
        override fun removeErrorListener(listener: ErrorDispatcher.ErrorListener) = Unit
    }

    private fun slots() = koin.get<gateway.AccountGateway>()

    @After
    fun tearDown() {
        // The screen's view model is closed and its state writes applied, or the next Compose test never gets idle.
        screenModels.forEach { it.viewModelScope.cancel() }
        Snapshot.sendApplyNotifications()
        stopApp(server)
    }

    @Test
    fun signUpThenSignInRefusesEmptyFieldsAndAWrongPassword() = runBlocking {
        val signedUp = koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("ann@example.com", "secret-pass")).await()
        assertTrue(signedUp is Success)
        assertTrue(tokens.tokenFlow.first()!!.startsWith("Bearer "))

        val signIn = koin.get<AuthFlowInteractor>()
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


    /** Google's credential manager, a sign-in service outside the app: it keeps nothing here. */
    internal fun credentials() = fake<GoogleCredentialManager> { null }

    @Test
    fun signUpRefusesAnInvalidEmailThenMakesTheAccount() {
        val viewModel = SignUpViewModel(koin.get<RegistrationUseCase>(), credentials(), koin.get<SignUpInteractor>()).also { screenModels += it }
        fun outcome(): SignUpViewModel.SignUpStatus {
            repeat(2000) { if (viewModel.signUpStatus.value.success || viewModel.signUpStatus.value.errors != null) return viewModel.signUpStatus.value; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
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
        assertTrue(koin.get<SignUpInteractor>().execute(SignUpInteractor.GoogleRequest("gus@example.com")).await() is Success)
        assertTrue(tokens.tokenFlow.first()!!.startsWith("Bearer "))
        assertTrue(server.route(AccountRoutes::class.java).account("gus@example.com") != null)
    }

    @Test
    fun aRefreshThatTheServerRefusesEndsTheSession() = runBlocking {
        val accounts = server.route(AccountRoutes::class.java)
        accounts.accessLifetimeMillis = -1000
        koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("eve@example.com", "secret-pass")).await()

        // Another server that holds no session of this device.
        BackendServer(0).use { other ->
            RestSettings.baseUrl = other.baseUrl()
            assertTrue(koin.get<LoadAccountSlotsUseCase>().execute(AutoConnectRequest()).await() is ErrorResult)
        }
        assertEquals(AuthState.EXPIRED, tokens.authStateFlow().first())
    }

    @Test
    fun theTvSignsInOnceItsCodeIsConfirmed() = runBlocking {
        koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("tia@example.com", "secret-pass")).await()
        tokens.clearTokens()
        val tv = koin.get<TvAuthInteractor>()
            .execute(AutoConnectRequest())

        // The code the TV shows is confirmed on the web page by the signed-in user.
        val code = gateway.codeFlow().first { !it.isNullOrEmpty() }!!
        assertTrue(server.route(AccountRoutes::class.java).approveDeviceCode(code, "tia@example.com"))
        assertTrue(tv.await() is Success)
        assertTrue(tokens.tokenFlow.first()!!.startsWith("Bearer "))
    }

    @Test
    fun passwordResetIsAskedOnlyForAnAccountThatExists() = runBlocking {
        koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("cid@example.com", "secret-pass")).await()
        val lookup = koin.get<EmailLookupUseCase>()

        assertTrue(lookup.execute(EmailLookupUseCase.Request("cid@example.com")).await() is Success)
        val unknown = lookup.execute(EmailLookupUseCase.Request("nobody@example.com")).await() as ErrorResult
        assertEquals("email", unknown.errors.single().name)
        val invalid = lookup.execute(EmailLookupUseCase.Request("not-an-email")).await() as ErrorResult
        assertEquals(ValidationCodes.invalidEmail, invalid.errors.single().status)
        assertEquals(1, server.route(AccountRoutes::class.java).account("cid@example.com").passwordResets)
    }

    @Test
    fun theAccountWebPageTokenIsAskedWithTheSignedInToken() = runBlocking {
        koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("dee@example.com", "secret-pass")).await()
        val pages = koin.get<AuthTokenUseCase>().execute(AutoConnectRequest()).await() as Success
        assertTrue(pages.value.token!!.isNotEmpty())
    }

    @Test
    fun theAccountPageOpensSignedInThroughItsOneTimeToken() {
        runBlocking { koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("fay@example.com", "secret-pass")).await() }
        loadKoinModules(module {
            single<ErrorDispatcher> { errors }
            single<BaseRestDispatcher>(named("webDomain")) { ClientFactoryImpl().createRequest(account.AccountApi::class, listOf("https://account.main.example")) }
        })
        val links = AccountLinkViewModel(koin.get<AuthTokenUseCase>(), gateway)

        links.openPath("/devices/", needsAuth = true, hasBaseUrl = false)
        repeat(2000) { if (links.pendingLinkFlow().value.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertTrue(links.pendingLinkFlow().value.matches(Regex("https://account\\.main\\.example/account-auth/[0-9a-f-]+/\\?route=/devices/")))
    }

    @Test
    fun anExpiredTokenIsRefreshedBeforeTheSlotRequestIsSentAgain() = runBlocking {
        val accounts = server.route(AccountRoutes::class.java)
        accounts.accessLifetimeMillis = -1000
        koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("bob@example.com", "secret-pass")).await()
        accounts.accessLifetimeMillis = 60 * 60 * 1000L
        val expired = tokens.tokenFlow.first()
        dispatched.clear()

        val slots = slots()
        val info = koin.get<LoadAccountSlotsUseCase>().execute(AutoConnectRequest()).await() as Success

        assertNotEquals(expired, tokens.tokenFlow.first())
        assertEquals(1 to listOf("device-1"), info.value.total to info.value.devices.map { it.udid })
        assertEquals(info.value, slots.accountInfo().first())
        assertEquals(emptyList<app.error.ApiError>(), dispatched)
    }

    @Test
    fun signingOutClearsTheSessionAndTheUserSignsInAgain() = runBlocking {
        koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("lou@example.com", "secret-pass")).await()
        assertTrue(tokens.tokenFlow.first() != null)

        assertTrue(koin.get<UserGateway>().user.first() != null)
        // a scheduled scan, which the sign-out's scan service wrapper (the antivirus module's) cancels
        scheduleAlarm(System.currentTimeMillis() + 60_000, Intent(app, ScanAlarm::class.java), app)
        assertTrue(koin.get<AuthRepository<AutoConnectRequest>>().execute(AutoConnectRequest()).await() is Success)
        assertEquals(null, shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
        assertEquals(null, tokens.tokenFlow.first())
        assertEquals(null, koin.get<UserGateway>().user.first())
        assertEquals(AuthState.UNKNOWN, tokens.authStateFlow().first())

        // and signs in again
        assertTrue(koin.get<AuthFlowInteractor>().execute(AuthFlowInteractor.SignInRequest("lou@example.com", "secret-pass", false)).await() is Success)
        assertTrue(koin.get<UserGateway>().user.first() != null)
    }
}
