package com.main.presentation

import testing.*
import androidx.navigation.compose.composable
import android.app.Application
import android.os.Looper
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performClick
import app.ipcheck.IpChecker
import datasource.LocationRepository
import antivirus.AntivirusGateway
import testing.freshInstall
import app.ads.AdProvider
import app.catalog.ProductCatalog
import app.catalog.BillingManager
import app.location2.Location
import app.location2.LocationPermissions
import app.ratingprompt.RateUsRepository
import app.ui.interactive.NpsBannerState
import app.vpn.di.VpnViewModel
import app.vpn2.PingHandler
import app.vpn2.RefreshServerConfigsUseCase
import com.quick.settings.data.QuickSettingsStore
import debugpanel.DebugPanelGateway
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import locals.LocalAppTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import app.device2.DeviceUtils
import app.dialog.DialogType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import java.time.Duration

/** The VPN tab's content: the connection's state, the selected location and the IP, from the view models the app binds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainScreenTest {
    private val server = BackendServer(0)
    private val context: Application = RuntimeEnvironment.getApplication()
    @get:Rule
    val composeRule = ScreenRule()
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        deviceOnline(context, server, vpnConsent = true)
        koin = startKoin {
            androidContext(context)
            modules(vpnModules(context) + listOf(app.di6.getAuthModule(), di3.productsModule, app.di8.AppModule, app.user2.userModule, di.module.appModule, app.di14.module) + otherPartsModule(TestTokens({ "access-token" })) {
                single<BillingManager> { ProductCatalog(listOf("weekly_subscription")) }
                single<DebugPanelGateway> { debugpanel.noop.NoOpDebugPanelGateway() }
                single<QuickSettingsStore> {
                    object : QuickSettingsStore {
                        override fun getVpnStateIsNotValid() = flowOf("")
                        override suspend fun saveShortcutIntentData(data: Map<String, String>) {}
                        override fun getShortcutIntentData() = MutableStateFlow(emptyMap<String, String>())
                    }
                }
                // The VPN tab reads no antivirus state.
                single<AntivirusGateway> { freshInstall() }
                // The VPN module's ping run (DefaultPingHandler) is replaced: the tab starts none.
                single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request): app.result2.AppResult<Response> = TODO() } }
                // As analytics.di binds it (that module waits for the main screen's route).
                factory { MainViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
            })
        }.koin
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    @Test
    fun theConnectionQuestionShowsOnEveryFifthConnectionAtMostOnceADay() = runBlocking {
        val rateUs = koin.get<RateUsRepository>()
        val viewModel = koin.get<MainViewModel>()
        suspend fun askAfter(connections: Int): NpsBannerState {
            repeat(connections) { rateUs.incrementSuccessConnections() }
            viewModel.checkNpsPrompt()
            settle()
            return viewModel.npsBannerState.value.also { viewModel.clearPopupState() }
        }
        assertEquals(NpsBannerState.NONE, askAfter(3))
        assertEquals(NpsBannerState.QUESTION, askAfter(2))
        // The tenth connection is on the same day.
        assertEquals(NpsBannerState.NONE, askAfter(5))
    }

    @Test
    fun theBatteryPromptShowsOnceThenWaitsAWeekAfterItIsClosed() {
        val viewModel = koin.get<MainViewModel>()
        fun prompt(): Boolean {
            val shown = GlobalScope.async { viewModel.showBatteryOptimizationIfNeeded(context, koin.get<DeviceUtils>()) }
            while (!shown.isCompleted) settle()
            return runBlocking { shown.await() }
        }
        assertTrue(prompt())
        // A connect later in the week, the card still open, does not show it again.
        assertFalse(prompt())
        val dialog = viewModel.dialogState.value
        assertEquals(DialogType.TURN_OFF_BATTERY_OPTIMIZATION_NEW_VPN, dialog.dialogType)
        (dialog.actionsMap["close"] as () -> Unit)()
        settle()
        assertFalse(viewModel.dialogState.value.show)
        assertFalse(prompt())
    }

    private val paywallRequests = java.util.concurrent.CopyOnWriteArrayList<Boolean>()

    private fun until(condition: () -> Boolean) = composeRule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        condition()
    }

    private fun shows(text: String) = composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theVpnTabShowsTheStateTheSelectedLocationAndTheIp() {
        runBlocking {
            assertTrue(koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await() is app.result2.Success)
            val amsterdam = Location(1, "nl", "Amsterdam", "", 0, "NL", 0, "", "", "", false)
            koin.get<LocationRepository>().saveDefaultLocation(amsterdam)
            koin.get<LocationPermissions>()(LocationPermissions.Params(amsterdam)).await()
        }
        val viewModel = koin.get<MainViewModel>()
        val vpnViewModel = koin.get<VpnViewModel>()
        viewModel.refreshSelectedLocation()
        // The user picked OpenVPN TCP (as the VPN connect test does).
        vpnViewModel.applyProtocol(6)
        // The start checks the IP (LaunchViewModel).
        koin.get<IpChecker>().refreshIpAfter(0)
        composeRule.setContent {
            val theme = LocalAppTheme.current
            val location by viewModel.selectedLocation().collectAsState()
            val ip by viewModel.ipAddress().collectAsState(null)
            val state by vpnViewModel.connectionState.collectAsState()
            val statusText by vpnViewModel.statusTextRes().collectAsState()
            // As the screen runs them: the subscription state, and the paywall's opening on the banner's event.
            LaunchedEffect(Unit) { viewModel.observeSubscriptionState() }
            LaunchedEffect(Unit) { viewModel.expiredBannerFlow.collect { paywallRequests += it } }
            val subscription = viewModel.currentSubscriptionState.value
            MainScreenContent(
                theme, false, rememberStatusState(state, state, statusText, 0L, org.koin.compose.koinInject(), theme),
                rememberLocationCardState(location, theme, false), MutableInteractionSource(), subscription, ip ?: "",
                false, null, false, NpsBannerState.NONE, 0f, {}, { vpnViewModel.connectOrDisconnect() }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { viewModel.onUpgradeBannerClicked(subscription) }, {},
            ) {}
        }
        until { shows("Disconnected") && shows("Amsterdam") }
        // Nobody is subscribed: the upgrade entry shows, and a tap asks for the paywall.
        until { shows("Upgrade to premium") }
        composeRule.onAllNodesWithText("Upgrade to premium")[0].performClick()
        until { paywallRequests == listOf(true) }
        // The protocol pick is saved off the main thread: the connect reads it from the store.
        until { runBlocking { koin.get<vpnconfig.VpnConfigGateway>().userProtocol().first() } != null }
        composeRule.onAllNodesWithText("Connect")[0].performClick()
        until { shows("Connected") }
        until { shows("IP: 127.0.0.1") }
        // A second tap disconnects (nothing of the tunnel is left running after the test).
        composeRule.onAllNodesWithText("Connect")[0].performClick()
        until { shows("Disconnected") }
    }
}

/**
 * The VPN tab as the app shows it: MainActivity's bottom bar holder draws the main screen from the
 * Application's modules; a paid user (a purchase the store stand-in is told to take) sees the
 * state, the selected location and the IP, opens the location list from the location's card, and
 * the location picked there is connected to; the power button takes the tunnel down and up again.
 * The screen, the Quick Settings tile and the tunnel's notification show each state.
 */
@RunWith(RobolectricTestRunner::class)
class MainTabTest {
    private val application = RuntimeEnvironment.getApplication()
    private val server = BackendServer(0)

    @Volatile
    private var watchingServices = true

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() {
        watchingServices = false
        billingstore.BillingStore.setCashier(null)
        System.clearProperty("connect.ping.command")
        stopApp(server)
    }

    // One look at the VPN tab waits for Compose to settle, which took 10 s on a loaded machine (and the
    // tunnel's Connected took over a minute in a whole run); each look moves the main looper's clock
    // 100 ms, so the connect's 500 ms wait takes five looks.
    private fun until(condition: () -> Boolean) = compose.waitUntil(180_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theVpnTabShowsTheStateItsLocationListsPickConnectsAndThePowerButtonDisconnectsAndConnects() = runBlocking {
        deviceOnline(application, server, vpnConsent = true)
        val koin = org.koin.core.context.GlobalContext.get()
        koin.loadModules(listOf(org.koin.dsl.module {
            single<logger.AnalyticsLogger> { SilentAnalytics }
            single<app.mqtt.EventSubscriber> { freshInstall() }
            single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }))
        // A paid plan: bought through the store stand-in, signed in with its receipt.
        assertTrue(koin.get<app.usecase.ProductsUseCase>()(app.error.AutoConnectRequest()).await() is app.result2.Success)
        val billing = koin.get<BillingManager>().getService()
        kotlinx.coroutines.withTimeout(5_000) { billing.getFlow().first { it.isNotEmpty() } }
        billingstore.BillingStore.setCashier { true }
        var bought: app.purchase.model.PurchaseLocal? = null
        billing.setOnPurchaseListener("price screen android") { purchase, _ -> bought = purchase }
        billing.purchase(org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).get(), "com.android.veepn.annual.3", "", 0, "price screen android")
        assertTrue(koin.get<app.task.AuthRequest>()(app.task.AuthRequest.Request(bought!!.purchaseToken!!, "com.android.veepn.annual.3")).await() is app.result2.Success)
        val subscriptions = koin.get<app.subscription2.SubscriptionGateway>()
        kotlinx.coroutines.withTimeout(10_000) { subscriptions.subscriptionAccountFlow().first { it != null } }
        subscriptions.setSubscriptionSlot(subscription.Slot(isAvailable = true, used = 1, total = 5))
        // The tunnel's servers and the location catalogue, as the launch loads them.
        assertTrue(koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await() is app.result2.Success)
        assertTrue(koin.get<app.location2.TokenRequestUseCase>().execute(app.location2.TokenRequestUseCase.ForceUpdateRequest(true)).await() is app.result2.Success)

        // The user's protocol, WireGuard; its reachability check is pointed at a host of this machine.
        koin.get<vpnconfig.VpnConfigGateway>().applyProtocol("wg")
        System.setProperty("connect.ping.command", "stubs/bin/ping -c 1 127.0.0.1 ${java.net.URI(server.baseUrl()).port}")
        startActivity(com.ralvidor.connect.MainActivity::class.java)
        val root = koin.get<app.navigation2.FeatureNavigator>(org.koin.core.qualifier.named("root")).navController!!
        root.navigate(android.net.Uri.parse("deeplink://mainscreen"))
        until { shows("Disconnected") && shows("Optimal location") && shows("IP: ") }
        compose.onAllNodesWithText("Optimal location")[0].performClick()
        until { shows("Amsterdam") }
        val asked = app.vpn.di.ConnectionTimes.connectClickedAt
        // The tile, added to Quick Settings, follows the tunnel, and so does the notification of the
        // tunnel's VPN service, which the program starts and stops and Android runs.
        val tunnelServiceName = com.wireguard.android.backend.GoBackend.VpnService::class.java.name
        var tunnelService: org.robolectric.android.controller.ServiceController<com.wireguard.android.backend.GoBackend.VpnService>? = null
        val serviceRuns = mutableListOf<String>()
        fun runTunnelService() {
            val android = shadowOf(application)
            android.nextStoppedService?.takeIf { it.component?.className == tunnelServiceName }?.let {
                tunnelService?.let(::destroyService)
                tunnelService = null
                serviceRuns += "stop"
            }
            while (true) {
                val start = android.nextStartedService ?: break
                if (start.component?.className != tunnelServiceName) continue
                if (tunnelService == null) tunnelService = createService(com.wireguard.android.backend.GoBackend.VpnService::class.java, start)
                serviceRuns += "start"
            }
        }
        // Android runs a service that is started on the main thread, soon after the start.
        val main = android.os.Handler(Looper.getMainLooper())
        kotlin.concurrent.thread(isDaemon = true) {
            while (watchingServices) {
                if (shadowOf(application).peekNextStartedService() != null) main.post { runTunnelService() }
                Thread.sleep(20)
            }
        }
        val tile = org.robolectric.Robolectric.buildService(com.quick.settings.QuickSettingTileService::class.java).create().get()
            .apply { onTileAdded(); onStartListening() }.qsTile
        val states = java.util.concurrent.CopyOnWriteArrayList<unnamed.ConnectionStatus>()
        koin.get<app.manager.VpnManager>().addListener { state, _, _ -> states.add(state) }
        compose.onAllNodesWithText("Amsterdam")[0].performClick()
        // The list closes; back on the VPN tab, the main screen takes the pick's request and connects, once.
        until { runTunnelService(); shows("Split tunneling") && koin.get<app.location2.LocationGateway>().connectRequest.value == null && app.vpn.di.ConnectionTimes.connectClickedAt > asked }
        fun showsState(state: String, tileState: Int, notification: String?) = until {
            runTunnelService()
            compose.onAllNodesWithText(state).fetchSemanticsNodes().isNotEmpty() && tile.state == tileState && tile.label == state &&
                tunnelService?.get()?.let { shadowOf(it).lastForegroundNotification?.extras?.getCharSequence("android.text")?.toString() } == notification
        }
        showsState("Connected", android.service.quicksettings.Tile.STATE_ACTIVE, "Connected")
        // One connect: the interactor's and the tunnel's CONFIGURATION, then CONNECTED.
        assertEquals(listOf(unnamed.ConnectionStatus.CONFIGURATION, unnamed.ConnectionStatus.CONFIGURATION, unnamed.ConnectionStatus.CONNECTED), states)
        // The power button takes the tunnel down, then up again.
        compose.onAllNodesWithText("Connect")[0].performClick()
        showsState("Disconnected", android.service.quicksettings.Tile.STATE_INACTIVE, null)
        compose.onAllNodesWithText("Connect")[0].performClick()
        showsState("Connected", android.service.quicksettings.Tile.STATE_ACTIVE, "Connected")
        compose.onAllNodesWithText("Connect")[0].performClick()
        showsState("Disconnected", android.service.quicksettings.Tile.STATE_INACTIVE, null)
        until { runTunnelService(); serviceRuns.size == 4 }
        assertEquals(listOf("start", "stop", "start", "stop"), serviceRuns)
    }
}
