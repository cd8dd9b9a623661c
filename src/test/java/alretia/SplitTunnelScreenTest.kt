/*
 * Drives the split-tunnel composable under Robolectric and checks what VpnConfigGateway stores.
 * Koin is started in each test from the VPN, user and settings modules and a module with a fixed
 * token, after deviceOnline has set up the local BackendServer. The rule chain plants a launchable
 * fake app in the shadow package manager before the compose rule starts. Both tests tick that app
 * through tickBank: the first checks the stored exclusion and mode, and the second connects the
 * VPN first and checks that the reconnect prompt rebuilds the profile with the app in its flags.
 */
package alretia

import testing.*
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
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
import stubs.backend.BackendServer
import vpnconfig.VpnConfigGateway
import app.location2.Location
import app.location2.LocationPermissions
import app.result2.Success
import app.servers.RemoteProfile
import app.vpn.di.VpnViewModel
import app.vpn2.RefreshServerConfigsUseCase
import datasource.LocationRepository
import org.junit.Assert.assertTrue
import unnamed.ConnectionStatus

/** The split-tunnel screen through the Application's modules: an app ticked is stored where the tunnel reads it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplitTunnelScreenTest {
    /**
     * Not annotated as a rule itself: it runs only as the inner rule of the chain below.
     */
    private val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * outerRule's before() runs ahead of the compose rule, so the fake package is installed before
     * the compose rule starts.
     */
    @get:Rule
    val rules: TestRule = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val packages = shadowOf(context.packageManager)
            // Registers ComponentActivity for the test's own package, since createComposeRule
            // launches that activity to host the content.
            packages.addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            // An installed app that the launcher opens.
            packages.installPackage(PackageInfo().apply {
                packageName = "org.example.bank"
                // nonLocalizedLabel gives the app the label "Bank", the text that tickBank waits
                // for and taps.
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.bank"; nonLocalizedLabel = "Bank" }
            })
            val launcher = ComponentName("org.example.bank", "org.example.bank.Main")
            packages.addActivityIfNotPresent(launcher)
            // The MAIN action with the LAUNCHER category lets a query for launcher activities
            // return this package.
            packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }).around(compose)

    private val server = BackendServer(0)
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        deviceOnline(context, server, vpnConsent = true)
        koin = startKoin {
            androidContext(context)
            // TestTokens hands the fixed "access-token" to otherPartsModule, and the VPN modules
            // are joined with the user and settings modules into one list.
            modules(vpnModules(context) + listOf(app.user2.userModule, app.settings.di.settingsModule, otherPartsModule(TestTokens({ "access-token" }))))
        }.koin
    }

    /** The switch on, bypass mode picked, the installed apps listed, "Bank" ticked. */
    private fun tickBank() {
        // onNode demands exactly one match, so this finds the screen's switch only while it is the
        // single toggleable node.
        compose.onNode(isToggleable()).performClick()
        // Waits up to 5 s for the mode option to be composed once the switch is on.
        compose.waitUntil(5000) { compose.onAllNodesWithText("The listed apps bypass the VPN").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("The listed apps bypass the VPN").performClick()
        // the list comes after the view model's one-second pause, on the main looper's clock
        compose.waitUntil(5000) {
            // Each poll moves the paused main looper 100 ms ahead, so the one-second pause takes
            // about ten polls (10 × 100 ms = 1 s).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.onAllNodesWithText("Bank").fetchSemanticsNodes().isNotEmpty()
        }
        // A tap on the label ticks the app, which in bypass mode puts it into the excluded set.
        compose.onNodeWithText("Bank").performClick()
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun anAppTickedInBypassModeIsStoredAsExcluded() = runBlocking {
        compose.setContent { alreTiaScreen() }
        tickBank()
        val config = koin.get<VpnConfigGateway>()
        // Polls up to 200 times, with waitForIdle and a 25 ms sleep each time (at least 5 s in
        // all), because the write can land after the click returns. The loop stops early on the
        // expected set, and the assertion after it reports a miss.
        for (i in 0 until 200) {
            compose.waitForIdle()
            if (config.excludedAppsFlow().first() == setOf("org.example.bank")) break
            Thread.sleep(25)
        }
        assertEquals(setOf("org.example.bank"), config.excludedAppsFlow().first())
        // enabled comes from the switch turned on in tickBank, and 0 is the mode value this test
        // expects bypass to be stored as.
        assertEquals(true, config.alreTiaEnabledFlow().first())
        assertEquals(0, config.alreTiaModeFlow().first())
    }

    /**
     * runBlocking wraps the test so that the use cases' await calls can suspend.
     */
    @Test
    fun anAppTickedWhileConnectedAsksToReconnectAndTheReconnectTakesIt() = runBlocking {
        // connected through OpenVPN TCP to Amsterdam
        assertTrue(koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await() is Success)
        // Saved as the default and then passed to LocationPermissions, so that the connect below
        // has a destination.
        val amsterdam = Location(1, "nl", "Amsterdam", "", 0, "NL", 0, "", "", "", false)
        koin.get<LocationRepository>().saveDefaultLocation(amsterdam)
        koin.get<LocationPermissions>()(LocationPermissions.Params(amsterdam)).await()
        val config = koin.get<VpnConfigGateway>()
        val vpn = koin.get<VpnViewModel>()
        // The protocol is stored off the main thread, so the wait idles the main looper until
        // userProtocol reads back protocolNameOf(6). A connect made earlier could read the
        // previous choice.
        vpn.applyProtocol(6)
        compose.waitUntil(60_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { config.userProtocol().first() } == app.protocol.protocolNameOf(6)
        }
        // The call is asserted true before the wait for CONNECTED.
        assertTrue(vpn.connectOrDisconnect())
        compose.waitUntil(60_000) {
            shadowOf(Looper.getMainLooper()).idle()
            vpn.connectionState.value == ConnectionStatus.CONNECTED
        }
        // Before any app is ticked, the connected profile's flags are null; the reconnect is
        // checked against this baseline.
        assertEquals(null, (config.currentConfigFlow().first() as RemoteProfile).flags)

        compose.setContent { alreTiaScreen() }
        tickBank()
        // Ticking an app while connected raises the reconnect prompt, which the test waits for
        // instead of assuming it is immediate.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Reconnect the VPN?").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Reconnect").performClick()
        // the tunnel comes up again with the bank's app outside it
        compose.waitUntil(60_000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Both checks are needed: CONNECTED alone could match the old tunnel, while the flags
            // prove that the new profile carries the excluded package.
            vpn.connectionState.value == ConnectionStatus.CONNECTED &&
                runBlocking { (config.currentConfigFlow().first() as RemoteProfile).flags } == setOf("org.example.bank")
        }
        // The prompt must be gone once the reconnect has happened.
        assertEquals(0, compose.onAllNodesWithText("Reconnect the VPN?").fetchSemanticsNodes().size)
        // Disconnects and waits for DISCONNECTED, so the tunnel is down before tearDown runs.
        vpn.connectOrDisconnect()
        compose.waitUntil(60_000) {
            shadowOf(Looper.getMainLooper()).idle()
            vpn.connectionState.value == ConnectionStatus.DISCONNECTED
        }
    }
}
