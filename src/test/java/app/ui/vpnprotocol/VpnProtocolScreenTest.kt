package app.ui.vpnprotocol

import testing.ScreenRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.constant.NavigationType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import vpnconfig.VpnConfigGateway

/** The VPN protocol screen through the Application's modules: a pick is stored in the VPN config. */
@RunWith(RobolectricTestRunner::class)
class VpnProtocolScreenTest {
    @get:Rule
    val compose = ScreenRule()

    private lateinit var koin: Koin

    @Before
    fun setUp() {
        // the Application's modules, with a signed-in token
        koin = compose.underApp("access-token")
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
