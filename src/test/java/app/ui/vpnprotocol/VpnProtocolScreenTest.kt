package app.ui.vpnprotocol

import analytics.AnalyticsApi
import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.di13.ScannerModules
import app.di7.ServiceLocator
import app.errors.impl.ErrorRegistryImpl
import app.location.di.getLocationModule
import app.module.createModule as createAutoConnectModule
import app.preferences.PreferenceStore
import app.preferences.PreferenceStoreProvider
import app.vpn.BackendManager
import app.vpn.di.loadModules
import com.constant.NavigationType
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import logger.AnalyticsLogger
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import token.TokenGateway
import unnamed.ConnectionStatus
import vpnconfig.VpnConfigGateway

/** The VPN protocol screen through the Application's modules: a pick is stored in the VPN config. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnProtocolScreenTest {
    private val compose = createComposeRule()

    // The compose rule's host activity is a library one, so it is registered before it starts.
    @get:Rule
    val rules: TestRule = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)

    private val server = BackendServer(0)
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private val tokens = object : TokenGateway {
        override val tokenFlow: Flow<String?> get() = flowOf("access-token")
        override suspend fun refreshTokenAsync(accessToken: String) = TODO()
        override suspend fun saveAccessToken(token: String) = TODO()
        override suspend fun saveRefreshToken(token: String) = TODO()
        override suspend fun clearTokens() = TODO()
        override suspend fun saveUserName(userName: String?) = TODO()
        override suspend fun observeTokens() = TODO()
    }

    private lateinit var koin: Koin

    @Before
    fun setUp() {
        RestSettings.baseUrl = server.baseUrl()
        // The Application's modules that the protocol screen uses; the other parts' bindings that their
        // modules (not built yet) give are the last module.
        koin = startKoin {
            androidContext(context)
            modules(ScannerModules.createScannerModule("com.ralvidor.connect", "3.9.0", "15", 1, "production", 0, Application::class),
                network.networkModule, storage.storageModule, localization.localizationModule, di.createModule(listOf("root")),
                *loadModules(BackendManager(context, Application::class), Application::class).toTypedArray(),
                createAutoConnectModule(Application::class), getLocationModule(), app.ipcheck.ipCheckModule(), cloaking.cloakingModule,
                app.settings.di.settingsModule, bottomnav.bottomNavigationModule, module {
                    single<TokenGateway> { tokens }
                    single<ErrorDispatcher> { ErrorRegistryImpl() }
                    single<AnalyticsApi> { ServiceLocator() }
                    single<AnalyticsLogger> { testing.SilentAnalytics }
                    single<PreferenceStore>(named("remember")) {
                        get<PreferenceStoreProvider>().createPreferenceStore(get(), "remember_me_prefs", true)
                    }
                })
        }.koin
    }

    @After
    fun tearDown() {
        RestSettings.baseUrl = null
        server.close()
        stopKoin()
    }

    @Test
    fun aProtocolPickedOnTheScreenIsStoredWhereTheTunnelReadsIt() = runBlocking {
        compose.setContent { VpnProtocolScreen(NavigationType.SETTINGS) }
        compose.onNodeWithText("WireGuard").performClick()
        val config = koin.get<VpnConfigGateway>()
        repeat(200) {
            compose.waitForIdle()
            if (config.userProtocol().first() == "wg") return@runBlocking
            Thread.sleep(25)
        }
        assertEquals("wg", config.userProtocol().first())
    }
}
