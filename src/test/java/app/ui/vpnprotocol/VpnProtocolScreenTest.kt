package app.ui.vpnprotocol

import testing.*
import com.ralvidor.connect.VeepnApplication
import logger.AnalyticsLogger
import token.TokenGateway
import android.content.ComponentName
import androidx.activity.ComponentActivity
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.constant.NavigationType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import unnamed.ConnectionStatus
import vpnconfig.VpnConfigGateway

/** The VPN protocol screen through the Application's modules: a pick is stored in the VPN config. */
@RunWith(RobolectricTestRunner::class)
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
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()

    private lateinit var koin: Koin

    @Before
    fun setUp() {
        RestSettings.baseUrl = server.baseUrl()
        // the Application's modules, with a signed-in token; the analytics services are outside the app
        koin = GlobalContext.get()
        loadKoinModules(module { single<AnalyticsLogger> { SilentAnalytics } })
        runBlocking { koin.get<TokenGateway>().saveAccessToken("access-token") }
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun aProtocolPickedOnTheScreenIsStoredWhereTheTunnelReadsIt() = runBlocking {
        compose.setContent { VpnProtocolScreen(NavigationType.SETTINGS) }
        // the list comes from the view model's flows, off the main thread
        compose.waitUntil(5000) { compose.onAllNodesWithText("WireGuard").fetchSemanticsNodes().isNotEmpty() }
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
