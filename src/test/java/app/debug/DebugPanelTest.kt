package app.debug

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import app.config.FLAVOR
import app.config.buildFlavor
import app.di16.appModule
import app.logger.NetworkLogger
import app.manager.VpnManager
import app.result2.Success
import app.vpn2.RefreshServerConfigsUseCase
import app.vpn2.VpnInteractor
import kotlinx.coroutines.flow.count
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withTimeoutOrNull
import token.TokenGateway
import app.config.EndpointRegistry
import billingstore.BillingStore
import debugpanel.noop.NoOpDebugPanelGateway
import stubs.backend.VersionRoutes
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import debugpanel.settings.DebugSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.io.PrintStream
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testing.appKoin
import testing.deviceOnline
import testing.AppStartTest

/**
 * The debug panel, in the flavour that has it (chosen here; the program's start is the store
 * build, whose settings show no debug entry): the settings root's debug entry opens the panel's
 * root, whose switches write the panel's settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DebugPanelTest : AppStartTest() {
    private var activity: ActivityController<MainActivity>? = null

    override fun tearDown() {
        buildFlavor = FLAVOR
        // The hosts back to the store build's, for the tests that follow in this process.
        runBlocking { EndpointRegistry.launchUpdates(NoOpDebugPanelGateway()).join() }
        activity?.close()
        super.tearDown()
        // The device's log.
        ShadowLog.stream?.close()
        ShadowLog.stream = null
        deviceLog.delete()
        // The FileProvider keeps the folders of its first share for the process: the next test's app has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    // The device's log, which stubs/bin/logcat reads (pom.xml names it).
    private val deviceLog = File(System.getenv("ANDROID_LOG"))

    private fun openSettings() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        shows(text(R.string.intro_step_0_title))
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_settings))
        shows(text(R.string.app_settings))
    }

    @Test
    fun theStoreBuildHasNoDebugEntry() {
        deviceOnline(app, server)
        appKoin()
        openSettings()
        assertTrue(compose.onAllNodes(hasText(text(R.string.debug_panel))).fetchSemanticsNodes().isEmpty())
    }

    /** The flavour with the panel, chosen as the program's start would load it; the panel opened. */
    private fun openPanel(vpnConsent: Boolean = false) {
        deviceOnline(app, server, vpnConsent)
        buildFlavor = "productionWithDebugPanel"
        appKoin().loadModules(listOf(appModule), createEagerInstances = true)
        openSettings()
        tap(text(R.string.debug_panel))
    }

    @Test
    fun theSettingsDebugEntryOpensThePanelWhoseSwitchesWriteItsSettings() {
        openPanel()
        shows(text(R.string.sylevia_title))
        // The root has the first commit's entries only: none opens the "open any screen" list.
        assertTrue(compose.onAllNodes(hasText(text(R.string.debug_elbe_rex_title))).fetchSemanticsNodes().isEmpty())
        // The first switch, performance collecting, is stored in the panel's settings.
        shows("Enable Performance Collecting")
        compose.onAllNodes(isToggleable())[0].performClick()
        val settings = GlobalContext.get().get<DebugSettings>()
        until { runBlocking { settings.getPerformanceCollecting().first() } }
    }

    @Test
    fun theApiHostPickedInThePanelIsTheOneTheNextRequestGoesTo() {
        openPanel()
        tap("Dev Api")
        shows("https://api.staging.example")
        val picked = { row: Int -> compose.onAllNodes(isSelectable())[row].fetchSemanticsNode().config[SemanticsProperties.Selected] }
        until { picked(0) }
        // The API override switched on, the custom row edited to a host and picked.
        compose.onAllNodes(isToggleable())[0].performClick()
        val icons = hasClickAction().and(hasContentDescription(""))
        compose.onAllNodes(icons)[3].performClick()
        // Only the row being edited takes text.
        until { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 1 }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("https://picked.example")
        compose.onAllNodes(icons)[3].performClick()
        shows("https://picked.example")
        compose.onAllNodes(isSelectable())[1].performClick()
        until { picked(1) }
        // The panel's restart starts the launcher's task again: its version check goes to the picked host.
        activity!!.close()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        until { "picked.example" in server.route(VersionRoutes::class.java).hostsAsked() }
    }

    @Test
    fun clearStoragesEmptiesTheStoresItNames() {
        openPanel()
        val koin = GlobalContext.get()
        runBlocking {
            koin.get<TokenGateway>().saveAccessToken("access")
            koin.get<DebugSettings>().setPerformanceCollecting(true)
        }
        tap(text(R.string.sylevia_title))
        // The row lies under the Clear button at this screen's height: its own click.
        shows("TOKEN")
        compose.onNode(hasText("TOKEN").and(hasClickAction())).performSemanticsAction(SemanticsActions.OnClick)
        tap("Clear")
        until { runBlocking { koin.get<TokenGateway>().tokenFlow.first() == null } }
        // A store it does not name keeps its values.
        assertTrue(runBlocking { koin.get<DebugSettings>().getPerformanceCollecting().first() })
    }

    @Test
    fun theClearsLoaderGoesAwayWhenTheClearEnds() {
        openPanel()
        tap(text(R.string.sylevia_title))
        shows("RATE_US")
        compose.onNode(hasText("RATE_US").and(hasClickAction())).performSemanticsAction(SemanticsActions.OnClick)
        tap("Clear")
        until { compose.onAllNodes(hasContentDescription("Animated Logo")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theClearsBackArrowLeadsBackToThePanel() {
        openPanel()
        tap(text(R.string.sylevia_title))
        shows("RATE_US")
        until { compose.onAllNodes(hasText("Enable Performance Collecting")).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasClickAction().and(hasContentDescription("Back"))).performClick()
        shows("Enable Performance Collecting")
    }

    @Test
    fun resetDebugStateConsumesTheStoresPurchasesAndTakesBackThePanelsOverrides() {
        openPanel()
        val settings = GlobalContext.get().get<DebugSettings>()
        val billing = GlobalContext.get().get<app.catalog.BillingManager>().getService()
        // A plan that this test pays for, restored by the app's billing client; the plan and Shield overrides picked.
        BillingStore.setCashier { true }
        try {
            BillingStore.purchase("weekly_subscription")
            billing.startConnection()
            assertEquals(1, billing.getPurchases().value.size)
            runBlocking { settings.setSubscriptionMode(3); settings.setShieldSubscriptionMode(2); settings.setShieldFirstScan(false) }
            // The row lies below the panel's screen: its own click.
            shows(text(R.string.reset_debug_state_title))
            compose.onNode(hasText(text(R.string.reset_debug_state_title)).and(hasClickAction())).performSemanticsAction(SemanticsActions.OnClick)
            until { runBlocking { settings.getSubscriptionMode().first() == 9 && settings.getShieldSubscriptionMode().first() == 8 && settings.getShieldFirstScan().first() } }
            // The store holds the purchase no more: nothing to restore.
            billing.startConnection()
            assertTrue(billing.getPurchases().value.isEmpty())
        } finally {
            BillingStore.setCashier(null)
        }
    }

    @Test
    fun aRequestIsRecordedInTheNetworkLogAndShownThere() {
        deviceOnline(app, server)
        buildFlavor = "productionWithDebugPanel"
        appKoin().loadModules(listOf(appModule), createEagerInstances = true)
        // The launcher started again until its version checks made the 50 lines that the log's
        // screen shows at a time.
        val checks = server.route(VersionRoutes::class.java).hostsAsked()
        // The log is the process's: the lines of the tests before this one cleared.
        val logger = GlobalContext.get().get<NetworkLogger>().apply { clearLogs() }
        while (runBlocking { withTimeoutOrNull(500) { logger.getLogs().take(50).count() } } == null) {
            val before = checks.size
            Robolectric.buildActivity(MainActivity::class.java).setup().also { until { checks.size > before } }.close()
        }
        // The device's shared storage, whose all-files access the screen asks for first.
        ShadowEnvironment.addExternalDir("sdcard")
        openSettings()
        tap(text(R.string.debug_panel))
        tap(text(R.string.network_logging_title))
        // The requests to the backend replacement, as logged.
        until { compose.onAllNodes(hasText(server.baseUrl().removeSuffix("/"), substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Its share (the row's last icon) hands the log's file to Android's share sheet.
        compose.onAllNodes(hasClickAction().and(hasContentDescription(""))).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        sharesFile(logger.getLogFile())
    }

    /** The share sheet started last carries a content URI that the app's provider resolves to the (written) file. */
    private fun sharesFile(file: File) {
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(file.name, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertTrue(it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0)
        }
    }

    @Test
    fun theAppsLogIsRecordedInTheSystemLogAndShownThere() {
        // Robolectric writes the app's log lines into the device's log, each under the app's pid.
        ShadowLog.stream = PrintStream(deviceLog.outputStream(), true)
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        ShadowEnvironment.addExternalDir("sdcard")
        openPanel()
        tap(text(R.string.system_logging_title))
        // Debug entries kept (the fourth switch), then the recording switched on.
        shows(text(R.string.logging_level_debug))
        compose.onAllNodes(isToggleable())[3].performClick()
        until { compose.onAllNodes(isToggleable())[3].fetchSemanticsNode().config[SemanticsProperties.ToggleableState].name == "On" }
        compose.onAllNodes(hasClickAction().and(hasContentDescription(""))).let { it[it.fetchSemanticsNodes().size - 2] }.performClick()
        // The requests to the backend replacement that the REST clients logged, as recorded.
        until { compose.onAllNodes(hasText(server.baseUrl().removeSuffix("/"), substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Once written, its export (the row's last icon) hands the recorded file to Android's share sheet.
        val recorder = GlobalContext.get().get<app.logcat.service.LogcatService>()
        until { recorder.getLogFile().isFile }
        compose.onAllNodes(hasClickAction().and(hasContentDescription(""))).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        sharesFile(recorder.getLogFile())
    }

    @Test
    fun theStorybookListsItsScenariosAndOpensOne() {
        openPanel()
        // Its row lies below the panel's screen: its own click.
        shows(text(R.string.story_book_title))
        compose.onNode(hasText(text(R.string.story_book_title)).and(hasClickAction())).performSemanticsAction(SemanticsActions.OnClick)
        // The sections, then the dialogs' scenarios: one a dialog type.
        tap("dialogs")
        tap(" item: CREATE_ACCOUNT ")
        shows(text(R.string.dialog_title_account_creation))
        // Back closes the dialog, then leaves the section for the list; another section's scenario
        // shows its screen's body with the scenario's values.
        repeat(2) { activity!!.get().onBackPressedDispatcher.onBackPressed() }
        tap("gps changer")
        tap("Mock Location Premium - Default Price")
        shows(app.getString(R.string.mock_gps_premium_price, "$49.99"))
    }

    @Test
    fun anExperimentPickedInThePanelIsTheValueTheAppReads() {
        openPanel()
        tap(text(R.string.remote_configs_title))
        // The experiments written again by the panel's service, then the grace period's test group picked.
        tap("Fetch")
        tap("is_grace_period")
        val cloaking = GlobalContext.get().get<cloaking.CloakingGateway>()
        until {
            val read = java.util.concurrent.CompletableFuture<String?>()
            cloaking.fetchValue("grace_period") { read.complete(it) }
            read.get() == "is_grace_period"
        }
    }

    @Test
    fun connectToIpListsTheProtocolsServersAndConnectsToTheOneTapped() {
        openPanel(vpnConsent = true)
        val koin = GlobalContext.get()
        runBlocking { assertTrue(koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await() is Success) }
        val connected = java.util.concurrent.CopyOnWriteArrayList<String>()
        val vpn = koin.get<VpnManager>()
        vpn.addListener { state, step, _ -> if (state == unnamed.ConnectionStatus.CONNECTED) connected.add(step) }
        tap(text(R.string.ip_connect_title))
        // The protocol list opened and OpenVPN TCP picked (the fourth row): its servers listed.
        compose.onAllNodes(isToggleable())[0].performClick()
        shows(text(R.string.protocol_6))
        compose.onAllNodes(isSelectable())[3].performClick()
        shows("198.51.100.12")
        // The list filtered to one address, whose server is connected to.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("203.0.113.22")
        until { compose.onAllNodes(hasText("198.51.100.12")).fetchSemanticsNodes().isEmpty() }
        until { runBlocking { koin.get<vpnconfig.VpnConfigGateway>().userProtocol().first() } == "tcp" }
        tap("Connect")
        until { connected.any { "nl-ovpn1.vpn.test" in it } }
        // Stopped off the main thread, whose looper the stop's service work needs.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch { koin.get<VpnInteractor>().stop() }
        until { vpn.getState() == unnamed.ConnectionStatus.DISCONNECTED }
    }
}
