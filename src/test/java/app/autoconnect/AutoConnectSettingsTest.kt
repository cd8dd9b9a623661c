package app.autoconnect

import android.os.Looper
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import coil.Coil
import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.autoconnect.navigation.AutoConnectNavigationApi
import app.error.AutoConnectRequest
import app.location2.TokenRequestUseCase
import app.result2.Success
import app.vpnsettings.VpnSettingsScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ScreenRule
import testing.deviceOnline
import token.TokenGateway

/** The auto-connect settings under the Application's modules, opened from the VPN settings. */
@RunWith(RobolectricTestRunner::class)
class AutoConnectSettingsTest {
    @get:Rule
    val compose = ScreenRule()

    /** The VPN settings screen's place in the settings graph. */
    @Serializable
    internal object VpnSettings

    /** Signed in, the VPN settings' auto-connect row opened: the auto-connect screen shows. */
    private fun openedAutoConnect(): org.koin.core.Koin {
        val koin = compose.underApp()
        deviceOnline(androidx.test.core.app.ApplicationProvider.getApplicationContext(), compose.server)
        runBlocking {
            koin.get<TokenGateway>().saveAccessToken("access-token")
            assertTrue(koin.get<TokenRequestUseCase>().execute(TokenRequestUseCase.ForceUpdateRequest(true)).await() is Success)
        }
        val autoConnect = koin.get<AutoConnectNavigationApi>()
        compose.setRootContent { navController ->
            NavHost(navController, startDestination = VpnSettings) {
                composable<VpnSettings> { VpnSettingsScreen() }
                autoConnect.addGraph(this, navController, Modifier)
            }
        }
        compose.shows("Auto-connect")
        compose.onNodeWithText("Auto-connect").performClick()
        compose.shows("Auto-connect location")
        return koin
    }

    @Test
    fun theVpnSettingsRowOpensAutoConnectWhoseSwitchAndLocationTheBootWorkReads() {
        val koin = openedAutoConnect()

        // the first switch is auto-connect, which the boot work (AutoConnectWorker) checks
        val gateway = koin.get<AutoConnectGateway>()
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { gateway.enabledFlow().first() } == true }

        compose.onNodeWithText("Auto-connect location").performClick()
        compose.shows("Frankfurt")
        // the pick is stored from the list's view model, which the pop clears once its transition
        // ends; the test's frame clock (faster than a device's) waits while the store is written
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Frankfurt").performClick()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { gateway.locationFlow().first() }?.region == "de" }
        compose.mainClock.autoAdvance = true
        // back on the settings, which name the picked location; the boot work connects to it
        compose.shows("Germany > Frankfurt")
        val location = runBlocking { (koin.get<AutoConnectBase>().execute(AutoConnectRequest()).await() as Success).value.location }
        assertEquals("de", location.region)
    }

    @Test
    fun aSearchThatPutsAnotherCountryInARowLoadsThatCountrysFlag() {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // The countries whose flags the rows ask for.
        val asked = java.util.concurrent.CopyOnWriteArrayList<Any>()
        Coil.setImageLoader(ImageLoader.Builder(context).eventListener(object : EventListener {
            override fun onStart(request: ImageRequest) { asked += request.data }
        }).build())
        try {
            openedAutoConnect()
            compose.onNodeWithText("Auto-connect location").performClick()
            compose.shows("Frankfurt")

            // Frankfurt alone, then London alone in the same row.
            val search = compose.onAllNodes(hasSetTextAction()).onFirst()
            search.performTextInput("Frankfurt")
            compose.until { compose.onAllNodes(hasText("London")).fetchSemanticsNodes().isEmpty() }
            asked.clear()
            search.performTextReplacement("London")
            compose.shows("London")
            compose.until { "United Kingdom" in asked }
        } finally {
            Coil.reset()
        }
    }
}
