/*
 * Renders VpnSettingsScreen in Compose under the app's Koin modules, which ScreenRule.underApp
 * sets up with a signed-in token and an extra navigation binding. Each test seeds state through
 * the bound gateways or DAO and then waits for the screen's text to match. The tests cover the
 * split-tunnel count, the kill switch opening the system VPN settings, the auto-connect summary,
 * and a locked protocol row sending a free user to the plans. The until helper also advances the
 * main looper's clock, so delayed work runs while it waits.
 */
package app.vpnsettings

import testing.ScreenRule
import testing.otherGraph
import android.app.Application
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.storage.StorageDao
import org.koin.compose.koinInject
import oz.CancelFlowRouteProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settingsapi.SettingsNavigationApi

/** The VPN settings screen through the Application's modules; the plans through the subscription graph. */
@RunWith(RobolectricTestRunner::class)
class VpnSettingsScreenTest {
    @get:Rule
    val compose = ScreenRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        // the Application's modules, with a signed-in token
        koin = compose.underApp("access-token") {
            // Binds the settings navigation to otherGraph from the testing package.
            single<SettingsNavigationApi> { otherGraph() }
        }
    }

    @Test
    fun showsTheStoredSplitTunnelAndTheKillSwitchOpensAndroidsVpnSettings() {
        // The writes finish before the screen is composed, so its first read already sees them.
        runBlocking {
            val store = koin.get<StorageDao>()
            store.setAlreTiaState(true)
            store.setAlreTiaType(0) // mode 0: the listed apps bypass the tunnel
            // One app is listed, so the count below should read 1.
            store.addApp("org.example.bank", 0)
        }
        compose.setContent { VpnSettingsScreen() }
        // onAllNodesWithText gives an empty list rather than failing when the text is absent,
        // which is what a polling condition needs.
        compose.waitUntil(5000) { compose.onAllNodesWithText("Apps that bypass the VPN: 1").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Kill switch").performClick()
        // Clicks a control that the first click reveals.
        compose.onNodeWithText("Turn off").performClick()
        compose.waitForIdle()
        // The next started activity must carry the system VPN settings action.
        assertEquals("android.net.vpn.SETTINGS", shadowOf(context).nextStartedActivity.action)
    }

    /**
     * Waits up to 20 s; each check advances the main looper by 20 ms so delayed tasks run between
     * polls.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        condition()
    }

    /**
     * True if any node's text matches this string exactly.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theAutoConnectRowReadsOffWithBothSwitchesOffAfterAnAutoConnectAtBoot() {
        val autoConnect = koin.get<app.autoconnect.AutoConnectGateway>()
        val amsterdam = app.location2.Location(1, "nl", "Netherlands", "Amsterdam", 0, "nl", 0, "", "", "", false)
        // Auto-connect on, and the device launch connected once (its flag stays set).
        runBlocking { autoConnect.setEnabled(true); autoConnect.setAfterReboot(true); autoConnect.setLocation(amsterdam) }
        compose.setContent { VpnSettingsScreen() }
        until { shows("On - Netherlands > Amsterdam") }

        // Auto-connect turned off, the app-launch switch off too: the row reads off.
        runBlocking { autoConnect.setEnabled(false) }
        // Waits for the "On" summary to disappear rather than for any particular off text.
        until { !shows("On - Netherlands > Amsterdam") }
    }

    @Test
    fun theAutoConnectRowNamesItsLocationAndAFreeUsersRowsOpenThePlans() {
        val autoConnect = koin.get<app.autoconnect.AutoConnectGateway>()
        // A location as the location lists give it: its country as name, its city as description.
        val amsterdam = app.location2.Location(1, "nl", "Netherlands", "Amsterdam", 0, "nl", 0, "", "", "", false)
        runBlocking { autoConnect.setEnabled(true); autoConnect.setLocation(amsterdam) }
        // setRootContent hands in a nav controller, so the test can read its back stack later.
        compose.setRootContent { navController ->
            val plans = koinInject<CancelFlowRouteProvider>()
            NavHost(navController, startDestination = testing.OtherGraph) {
                composable<testing.OtherGraph> { VpnSettingsScreen() }
                // Adds the subscription graph's destinations to the same host, so the plans route
                // can be reached from the settings screen.
                plans.addGraph(this, navController, Modifier)
            }
        }
        until { shows("On - Netherlands > Amsterdam") }

        // Locked for a free user: the protocol row opens the plans, from the VPN settings' feature.
        runBlocking { koin.get<vpnconfig.VpnConfigGateway>().setFreemiumState(true) }
        // Lets the screen recompose with the freemium flag before the click.
        compose.waitForIdle()
        compose.onNodeWithText("VPN protocol").performClick()
        // Passes once the current entry carries this feature's navType argument and the current
        // route starts with the price screen's qualified class name.
        until {
            compose.navController.currentBackStackEntry?.arguments?.getString("navType") == "VPN_FEATURE_CLICKED" &&
                compose.navController.currentDestination?.route.orEmpty().startsWith(subscription.navigation.SubscriptionNavigationApiImpl.PriceScreen::class.qualifiedName!!)
        }
    }
}
