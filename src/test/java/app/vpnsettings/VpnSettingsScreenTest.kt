package app.vpnsettings

import testing.*
import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.autoconnect.navigation.AutoConnectNavigationApi
import app.storage.StorageDao
import kotlinx.coroutines.runBlocking
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import oz.CancelFlowRouteProvider
import settingsapi.SettingsNavigationApi
import stubs.backend.BackendServer

/** The VPN settings screen (J019) through the Application's modules. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnSettingsScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: TestRule = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)

    private val server = BackendServer(0)
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        RestSettings.baseUrl = server.baseUrl()
        koin = startKoin {
            androidContext(context)
            modules(vpnModules(context) + listOf(app.settings.di.settingsModule, app.user2.userModule, bottomnav.bottomNavigationModule,
                otherPartsModule(TestTokens({ "access-token" })) {
                    single<AutoConnectNavigationApi> { otherGraph() }
                    single<SettingsNavigationApi> { otherGraph() }
                    single<CancelFlowRouteProvider> { otherGraph() }
                }))
        }.koin
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun showsTheStoredSplitTunnelAndTheKillSwitchOpensAndroidsVpnSettings() {
        runBlocking {
            val store = koin.get<StorageDao>()
            store.enabled(true)
            store.deleteOlderThan(0) // mode 0: the listed apps bypass the tunnel
            store.updatePlayer("org.example.bank", 0)
        }
        compose.setContent { VpnSettingsScreen() }
        compose.waitUntil(5000) { compose.onAllNodesWithText("1 apps bypass the VPN").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Kill switch").performClick()
        compose.onNodeWithText("General turn off").performClick()
        compose.waitForIdle()
        assertEquals("android.net.vpn.SETTINGS", shadowOf(context).nextStartedActivity.action)
    }
}
