/*
 * Runs the sign-in use cases end to end through the Application's Koin graph against an in-process
 * BackendServer. Setup brings the device online, fixes the Android ID, and loads silent
 * replacements for analytics and the ping handler. It also records every error the ErrorDispatcher
 * hands out. Most tests register an account first, which leaves a token in the TokenUpdater. Each
 * test then drives one use case and checks both the app's stored state and the stub's record of
 * the account. TokenUpdater and AccountRepositoryImpl are reached by casting the gateway bindings,
 * so the tests can use their concrete members.
 */
package auth

import account.AuthTokenUseCase
import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.account.data.AccountRepositoryImpl
import app.accountlink.AccountLinkViewModel
import app.auth.AuthFlowInteractor
import app.auth.EmailLookupUseCase
import app.auth.RegistrationUseCase
import app.auth.SignUpInteractor
import app.auth.TvAuthInteractor
import app.error.ApiError
import app.error.AutoConnectRequest
import app.result2.ErrorResult
import app.result2.Success
import app.slots.LoadAccountSlotsUseCase
import app.task.AccountGateway
import app.task.AuthRepository
import app.user2.UserGateway
import app.vpn2.PingHandler
import auth.validation.ValidationCodes
import belmetix.scheduleAlarm
import client.ErrorCodes
import com.obvivik.ScanAlarm
import com.ralvidor.connect.VeepnApplication
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import logger.AnalyticsLogger
import network.rest.BaseRestDispatcher
import network.rest.RestSettings
import network2.ClientFactoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import refreshtoken.TokenUpdater
import stubs.backend.AccountRoutes
import stubs.backend.BackendServer
import testing.SilentAnalytics
import testing.deviceOnline
import testing.stopApp
import token.TokenGateway

/**
 * Sign-in service jobs under the Application's modules, against the backend replacement: sign-in's
 * remembered credentials, Google and TV sign-in, password reset, the account's web page and slots,
 * the token's refresh, and sign-out.
 */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    /**
     * Port 0 lets the stub pick a free port.
     */
    private val server = BackendServer(0)
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private lateinit var tokens: TokenUpdater
    private lateinit var gateway: AccountRepositoryImpl
    /**
     * Filled by the error listener added in setUp; the refresh-once test expects it to be empty.
     */
    private val dispatched = mutableListOf<app.error.ApiError>()
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        deviceOnline(app, server)
        // Fixes the Android ID, and the slot test expects this value back as the device's udid.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        koin = GlobalContext.get()
        // Loaded on top of the running graph, these bindings take the place of the app's own
        // definitions for the same types.
        koin.loadModules(listOf(module {
            // The analytics services are outside the app.
            single<AnalyticsLogger> { SilentAnalytics }
            // The VPN module's ping run (DefaultPingHandler) is replaced: this test pings nothing.
            single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }))
        koin.get<ErrorDispatcher>().addErrorListener(object : ErrorDispatcher.ErrorListener {
            override fun onErrors(errors: List<app.error.ApiError>) { dispatched += errors }
        })
        // Both casts fail with a ClassCastException if the graph binds another implementation.
        tokens = koin.get<TokenGateway>() as TokenUpdater
        gateway = koin.get<AccountGateway>() as AccountRepositoryImpl
    }

    /**
     * A different AccountGateway from the app.task one imported above, so it is looked up by its
     * full package.
     */
    private fun slots() = koin.get<gateway.AccountGateway>()

    @After
    fun tearDown() = stopApp(server)

    /**
     * Every account gets the same password, which the sign-in test then reuses.
     */
    private suspend fun register(email: String) =
        koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params(email, "secret-pass")).await()

    @Test
    fun aSignInThatTheUserAsksToRememberKeepsTheCredentials() = runBlocking {
        register("ann@example.com")
        // Clears the tokens left by registration, so the sign-in has to obtain its own.
        tokens.clearTokens()
        // The third argument asks to remember the credentials; the next two lines read them back
        // from the repository.
        assertTrue(koin.get<AuthFlowInteractor>().execute(AuthFlowInteractor.SignInRequest("ann@example.com", "secret-pass", true)).await() is Success)
        assertEquals("ann@example.com", gateway.savedEmail().first())
        assertEquals("secret-pass", gateway.password.first())
    }

    @Test
    fun aGoogleAccountSignsInWithItsToken() = runBlocking {
        // The backend replacement takes a Google account's e-mail as its token and makes the account.
        assertTrue(koin.get<SignUpInteractor>().execute(SignUpInteractor.GoogleRequest("gus@example.com")).await() is Success)
        // The stored token keeps its "Bearer " scheme prefix.
        assertTrue(tokens.tokenFlow.first()!!.startsWith("Bearer "))
        assertTrue(server.route(AccountRoutes::class.java).account("gus@example.com") != null)
    }

    @Test
    fun aRefreshThatTheServerRefusesEndsTheSession() = runBlocking {
        val accounts = server.route(AccountRoutes::class.java)
        // A negative lifetime makes every access token issued from now on already expired.
        accounts.accessLifetimeMillis = -1000
        register("eve@example.com")

        // Another server that holds no session of this device.
        BackendServer(0).use { other ->
            RestSettings.baseUrl = other.baseUrl()
            // The requests go to a server that knows nothing of this session, so the slot load
            // ends in an ErrorResult.
            assertTrue(koin.get<LoadAccountSlotsUseCase>().execute(AutoConnectRequest()).await() is ErrorResult)
        }
        // That refusal leaves the auth state EXPIRED.
        assertEquals(AuthState.EXPIRED, tokens.authStateFlow().first())
    }

    @Test
    fun aRefreshThatTheServerRefusesGivesTheRefusalsError() = runBlocking {
        tokens.clearTokens()
        // A refresh token the stub never issued, so the result is cast straight to ErrorResult.
        val refused = tokens.refreshTokenAsync("Bearer unknown") as ErrorResult
        // The refusal becomes a single ApiError whose status is ErrorCodes.codeUnknown().
        assertEquals(listOf(ApiError(status = ErrorCodes.codeUnknown())), refused.errors)
    }

    @Test
    fun theTvSignsInOnceItsCodeIsConfirmed() = runBlocking {
        register("tia@example.com")
        tokens.clearTokens()
        // The TV flow is started but not awaited, so the code can be approved while it waits.
        val tv = koin.get<TvAuthInteractor>()
            .execute(AutoConnectRequest())

        // The code the TV shows is confirmed on the web page by the signed-in user.
        val code = gateway.codeFlow().first { !it.isNullOrEmpty() }!!
        // The stub approves the code for the registered account and returns false for a code it
        // does not know.
        assertTrue(server.route(AccountRoutes::class.java).approveDeviceCode(code, "tia@example.com"))
        assertTrue(tv.await() is Success)
        assertTrue(tokens.tokenFlow.first()!!.startsWith("Bearer "))
    }

    @Test
    fun passwordResetIsAskedOnlyForAnAccountThatExists() = runBlocking {
        register("cid@example.com")
        val lookup = koin.get<EmailLookupUseCase>()

        assertTrue(lookup.execute(EmailLookupUseCase.Request("cid@example.com")).await() is Success)
        val unknown = lookup.execute(EmailLookupUseCase.Request("nobody@example.com")).await() as ErrorResult
        // An unknown address fails with one error named after the email field.
        assertEquals("email", unknown.errors.single().name)
        val invalid = lookup.execute(EmailLookupUseCase.Request("not-an-email")).await() as ErrorResult
        // A malformed address fails validation with its own status code.
        assertEquals(ValidationCodes.invalidEmail, invalid.errors.single().status)
        // Only the existing account reached the stub as a reset, so its count is 1.
        assertEquals(1, server.route(AccountRoutes::class.java).account("cid@example.com").passwordResets)
    }

    @Test
    fun theAccountWebPageTokenIsAskedWithTheSignedInToken() = runBlocking {
        register("dee@example.com")
        val pages = koin.get<AuthTokenUseCase>().execute(AutoConnectRequest()).await() as Success
        // Only checks that the token is not empty; its form is up to the stub.
        assertTrue(pages.value.token!!.isNotEmpty())
    }

    @Test
    fun theAccountPageOpensSignedInThroughItsOneTimeToken() {
        runBlocking { register("fay@example.com") }
        // Binds the web-domain dispatcher to a fixed base, so the URL expected below is known.
        koin.loadModules(listOf(module {
            single<BaseRestDispatcher>(named("webDomain")) { ClientFactoryImpl().createRequest(account.AccountApi::class, listOf("https://account.main.example")) }
        }))
        // Built by hand rather than taken from Koin, using the repository from setUp.
        val links = AccountLinkViewModel(koin.get<AuthTokenUseCase>(), gateway)

        links.openPath("/devices/", needsAuth = true, hasBaseUrl = false)
        // Up to 2000 rounds of 10 ms; once the URL is set, each remaining round does nothing.
        repeat(2000) { if (links.observeUrl().value.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        // The path must arrive as a route query on an account-auth URL that holds a token of hex
        // digits and dashes.
        assertTrue(links.observeUrl().value.matches(Regex("https://account\\.main\\.example/account-auth/[0-9a-f-]+/\\?route=/devices/")))
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceBeforeTheSlotRequestsAreSentAgain() = runBlocking {
        val accounts = server.route(AccountRoutes::class.java)
        // Registration gets an expired token; the lifetime then goes back to one hour (60 * 60 *
        // 1000 ms), so the refresh yields a valid one.
        accounts.accessLifetimeMillis = -1000
        register("bob@example.com")
        accounts.accessLifetimeMillis = 60 * 60 * 1000L
        val expired = tokens.tokenFlow.first()
        // Drops errors from registration, so only errors from the slot requests count.
        dispatched.clear()

        val slots = slots()
        // Two requests meet the expired token at once: one refresh serves both (the server takes a token once).
        val info = List(2) { koin.get<LoadAccountSlotsUseCase>().execute(AutoConnectRequest()) }.map { it.await() as Success }.first()

        assertNotEquals(expired, tokens.tokenFlow.first())
        // One slot in total, held by device-1, the Android ID set in setUp.
        assertEquals(1 to listOf("device-1"), info.value.total to info.value.devices.map { it.udid })
        // The loaded info is also what the slots gateway's flow now gives.
        assertEquals(info.value, slots.accountInfo().first())
        // No error reached the dispatcher, so neither request surfaced the expired token.
        assertEquals(emptyList<app.error.ApiError>(), dispatched)
    }

    @Test
    fun signingOutClearsTheSessionAndCancelsTheScheduledScan() = runBlocking {
        register("lou@example.com")
        // A token and a user exist before sign-out, so the nulls below show a change.
        assertTrue(tokens.tokenFlow.first() != null)

        assertTrue(koin.get<UserGateway>().user.first() != null)
        // a scheduled scan, which the sign-out's scan service wrapper (the antivirus module's) cancels
        scheduleAlarm(System.currentTimeMillis() + 60_000, Intent(app, ScanAlarm::class.java), app)
        assertTrue(koin.get<AuthRepository<AutoConnectRequest>>().execute(AutoConnectRequest()).await() is Success)
        // No alarm is left scheduled after the sign-out.
        assertEquals(null, shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
        assertEquals(null, tokens.tokenFlow.first())
        assertEquals(null, koin.get<UserGateway>().user.first())
        // Sign-out leaves UNKNOWN, unlike the EXPIRED that a refused refresh leaves.
        assertEquals(AuthState.UNKNOWN, tokens.authStateFlow().first())
    }
}
