package app.vpnsettings

import testing.ScreenRule
import testing.otherGraph
import android.app.Application
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.storage.StorageDao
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

/** The VPN settings screen (J019) through the Application's modules. */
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
            single<SettingsNavigationApi> { otherGraph() }
        }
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
        compose.waitUntil(5000) { compose.onAllNodesWithText("Apps that bypass the VPN: 1").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Kill switch").performClick()
        compose.onNodeWithText("Turn off").performClick()
        compose.waitForIdle()
        assertEquals("android.net.vpn.SETTINGS", shadowOf(context).nextStartedActivity.action)
    }
}
