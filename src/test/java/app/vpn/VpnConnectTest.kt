package app.vpn

import testing.*
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.location2.Location
import app.location2.LocationPermissions
import datasource.LocationRepository
import app.ratingprompt.RateUsRepository
import app.result2.Success
import app.vpn.di.VpnViewModel
import app.vpn2.RefreshServerConfigsUseCase
import app.manager.VpnManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.strongswan.android.logic.CharonVpnService
import org.strongswan.android.logic.VpnStateService
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import unnamed.ConnectionStatus
import vpnconfig.VpnConfigGateway

/** The main button's connect and disconnect through the VPN view model, the Application's modules and the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnConnectTest {
    private val server = BackendServer(0)
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private var token = "access-token"
    private val tokens = TestTokens({ token })

    private lateinit var koin: Koin

    @Before
    fun setUp() {
        // the user has given the app VPN consent
        deviceOnline(context, server, vpnConsent = true)
        // The Application's modules that the connect uses; the other parts' bindings that their
        // modules (not built yet) give are the last module.
        koin = startKoin {
            androidContext(context)
            modules(vpnModules(context) + app.user2.userModule + otherPartsModule(tokens))
        }.koin
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    private fun awaitState(viewModel: VpnViewModel, state: ConnectionStatus, each: () -> Unit = {}) {
        repeat(800) {
            each()
            shadowOf(Looper.getMainLooper()).idle()
            if (viewModel.connectionState.value == state) return
            Thread.sleep(25)
        }
        assertEquals(state, viewModel.connectionState.value)
    }

    /** The user's protocol pick, saved off the main thread: waits until the connect's store has it (unpicked, it reads "automatic"). */
    private suspend fun pickProtocol(viewModel: VpnViewModel, id: Int) {
        viewModel.applyProtocol(id)
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (koin.get<VpnConfigGateway>().userProtocol().first() == app.protocol.protocolNameOf(id)) return
            Thread.sleep(25)
        }
    }

    /** The server configs are synced and the user picks Amsterdam (the default location, as after sign-in). */
    private suspend fun syncAndPickAmsterdam() {
        assertTrue(koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await() is Success)
        val amsterdam = Location(1, "nl", "Amsterdam", "", 0, "NL", 0, "", "", "", false)
        koin.get<LocationRepository>().saveDefaultLocation(amsterdam)
        koin.get<LocationPermissions>()(LocationPermissions.Params(amsterdam)).await()
    }

    /** The server configs are synced, the user picks Amsterdam and OpenVPN TCP, and the main button connects. */
    private suspend fun connectedToAmsterdamOverOpenVpnTcp(): VpnViewModel {
        syncAndPickAmsterdam()
        val viewModel = koin.get<VpnViewModel>()
        pickProtocol(viewModel, 6)
        assertTrue(viewModel.connectOrDisconnect())
        awaitState(viewModel, ConnectionStatus.CONNECTED)
        return viewModel
    }

    @Test
    fun theMainButtonConnectsThroughTheChosenProtocolAndDisconnects() = runBlocking {
        val viewModel = connectedToAmsterdamOverOpenVpnTcp()
        // the config that the connect had marks the token valid
        assertEquals("VALID", tokens.status)

        // a protocol picked while connected reconnects through it and sends the protocol screen home
        val states = java.util.concurrent.CopyOnWriteArrayList<ConnectionStatus>()
        koin.get<VpnManager>().addListener { state, _, _ -> states.add(state) }
        viewModel.selectProtocol(0)
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!viewModel.navigateHome.value || states.lastOrNull() != ConnectionStatus.CONNECTED) Thread.sleep(25)
        }
        assertTrue(viewModel.navigateHome.value)
        assertEquals(ConnectionStatus.CONNECTED, states.last())
        awaitState(viewModel, ConnectionStatus.CONNECTED)
        assertEquals("udp", koin.get<vpnconfig.VpnConfigGateway>().userProtocol().first())

        viewModel.connectOrDisconnect()
        awaitState(viewModel, ConnectionStatus.DISCONNECTED)
        // each connect that came up (the first and the reconnect) counts toward the rate-us prompt
        // (its use case writes off the main thread)
        val connections = koin.get<RateUsRepository>().observeSuccessConnections()
        repeat(800) { if (connections.first() < 2) Thread.sleep(25) }
        assertEquals(2, connections.first())
    }

    @Test
    fun aStartRequestWhileConnectedLeavesTheTunnelUp() = runBlocking {
        val viewModel = connectedToAmsterdamOverOpenVpnTcp()
        // the tile's or a shortcut's start request while the tunnel is up
        assertFalse(viewModel.tryConnect())
        repeat(80) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertEquals(ConnectionStatus.CONNECTED, viewModel.connectionState.value)
    }

    @Test
    fun automaticConnectsThroughTheDefaultProtocolOfTheSignIn() = runBlocking {
        // a new account's default settings (Amsterdam over WireGuard) are loaded as after its
        // sign-in; the user picks Amsterdam and no protocol
        syncAndPickAmsterdam()
        token = signUp(server)
        assertTrue(koin.get<app.user2.SettingsRequest>().execute(app.error.AutoConnectRequest()).await() is Success<*>)
        val gateway = koin.get<VpnConfigGateway>()
        assertEquals("automatic", gateway.userProtocol().first())
        assertEquals("wg", gateway.automaticProtocolFlow().first())
        val states = java.util.concurrent.CopyOnWriteArrayList<String>()
        koin.get<VpnManager>().addListener { state, _, reason -> states.add("$state $reason".trim()) }

        // the connect takes WireGuard's branch (the only one that reports CONFIGURATION first),
        // registers the device's key with the location's server and comes up through the
        // WireGuard engine, whose reachability check is pointed at a host of this machine
        System.setProperty("connect.ping.command", "stubs/bin/ping -c 1 127.0.0.1 ${java.net.URI(server.baseUrl()).port}")
        try {
            val viewModel = koin.get<VpnViewModel>()
            assertTrue(viewModel.connectOrDisconnect())
            awaitState(viewModel, ConnectionStatus.CONNECTED)
            assertEquals("CONFIGURATION", states.first())
            assertEquals(listOf("10.66.0.2/32"), server.route(stubs.backend.VpnRoutes::class.java).wireGuardKeys.values.toList())

            viewModel.connectOrDisconnect()
            awaitState(viewModel, ConnectionStatus.DISCONNECTED)
        } finally {
            System.clearProperty("connect.ping.command")
        }
    }

    @Test
    fun anAutomaticConnectWhoseTunnelFailsOnEveryServerFallsBackToTheNextProtocol() = runBlocking {
        // Amsterdam over "automatic", which stands for WireGuard (the account's default protocol)
        syncAndPickAmsterdam()
        token = signUp(server)
        assertTrue(koin.get<app.user2.SettingsRequest>().execute(app.error.AutoConnectRequest()).await() is Success<*>)
        val states = java.util.concurrent.CopyOnWriteArrayList<String>()
        val connectedVia = java.util.concurrent.CopyOnWriteArrayList<String>()
        koin.get<VpnManager>().addListener { state, step, reason ->
            states.add("$state $reason".trim())
            if (state == ConnectionStatus.CONNECTED) connectedVia.add(step)
        }

        // the WireGuard tunnel of Amsterdam's only WireGuard server fails its internet check (no
        // ping here); the next protocol of the fallback order, OpenVPN UDP, comes up
        val viewModel = koin.get<VpnViewModel>()
        assertTrue(viewModel.connectOrDisconnect())
        awaitState(viewModel, ConnectionStatus.CONNECTED)
        assertEquals(1, states.count { it == "UNKNOWN Not connected to internet" })
        assertEquals("udp", koin.get<VpnConfigGateway>().userProtocol().first())
        assertEquals(listOf("VpnConnectionManager connect nl-ovpn1.vpn.test"), connectedVia)

        viewModel.connectOrDisconnect()
        awaitState(viewModel, ConnectionStatus.DISCONNECTED)
    }

    @Test
    fun anAutomaticFallbackGoesOnPastAProtocolWhoseServerHasNoConfig() = runBlocking {
        syncAndPickAmsterdam()
        token = signUp(server)
        assertTrue(koin.get<app.user2.SettingsRequest>().execute(app.error.AutoConnectRequest()).await() is Success<*>)
        // Amsterdam's OpenVPN UDP server is stored without its OpenVPN config
        val udp = koin.get<app.sync.ConnectionDao>()
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            udp.updateItems(udp.findEntry("nl")!!.items.map { it.copy(config = null) })
        }
        val states = java.util.concurrent.CopyOnWriteArrayList<String>()
        koin.get<VpnManager>().addListener { state, _, reason -> states.add("$state $reason".trim()) }

        // WireGuard fails its internet check, OpenVPN UDP ends with "config is null" and the
        // fallback goes on to OpenVPN TCP, which comes up
        val viewModel = koin.get<VpnViewModel>()
        assertTrue(viewModel.connectOrDisconnect())
        awaitState(viewModel, ConnectionStatus.CONNECTED)
        assertTrue(states.contains("DISCONNECTED config is null"))
        assertEquals("tcp", koin.get<VpnConfigGateway>().userProtocol().first())
    }

    @Test
    fun aFailedConnectBringsUpNoEarlierConnectOfAnotherScreen() = runBlocking {
        // one screen's view model connects Amsterdam over OpenVPN TCP, and the user disconnects
        syncAndPickAmsterdam()
        val first = koin.get<VpnViewModel>()
        pickProtocol(first, 6)
        assertTrue(first.connectOrDisconnect())
        awaitState(first, ConnectionStatus.CONNECTED)
        first.connectOrDisconnect()
        awaitState(first, ConnectionStatus.DISCONNECTED)

        // another screen's connects over WireGuard, whose tunnel fails its internet check (no ping
        // here): the tunnel stays down (the first connect's rotator connected its own target again)
        val states = java.util.concurrent.CopyOnWriteArrayList<ConnectionStatus>()
        koin.get<VpnManager>().addListener { state, _, _ -> states.add(state) }
        val second = koin.get<VpnViewModel>()
        pickProtocol(second, 7)
        assertTrue(second.connectOrDisconnect())
        repeat(400) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertTrue(ConnectionStatus.UNKNOWN in states)
        assertFalse(ConnectionStatus.CONNECTED in states)
    }

    @Test
    fun anIkev2ConnectComesUpThroughTheStrongSwanEngineAndDisconnects() = runBlocking {
        syncAndPickAmsterdam()
        // Android runs the engine's services for the app (whose Application gives its context):
        // the state service that the controller binds, the VPN service that it starts and binds
        app.vpn.VpnApplication.context = context
        val stateService = Robolectric.setupService(VpnStateService::class.java)
        val vpnService = Robolectric.setupService(CharonVpnService::class.java)
        for (service in listOf(stateService, vpnService)) {
            val intent = Intent(context, service.javaClass)
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
        }
        // Robolectric lists each bind among the started services; the engine binds CharonVpnService
        // right after its first start, and a bind starts nothing (a second start is the stop)
        var vpnServiceIntents = 0
        fun runStartedService() {
            val start = shadowOf(context).nextStartedService
            shadowOf(Looper.getMainLooper()).idle()
            if (start?.component?.className != CharonVpnService::class.java.name) return
            if (++vpnServiceIntents != 2) vpnService.onStartCommand(start, 0, 1)
        }
        val steps = java.util.concurrent.CopyOnWriteArrayList<String>()
        koin.get<VpnManager>().addListener { state, step, _ -> steps.add("$state $step") }
        val viewModel = koin.get<VpnViewModel>()
        pickProtocol(viewModel, 1)

        assertTrue(viewModel.connectOrDisconnect())
        awaitState(viewModel, ConnectionStatus.CONNECTED, ::runStartedService)
        assertEquals("CONNECTED connect nl-ike1.vpn.test", steps.last())
        viewModel.connectOrDisconnect()
        awaitState(viewModel, ConnectionStatus.DISCONNECTED, ::runStartedService)
    }

    @Test
    fun aConnectWithoutALocationEndsWithTheReasonAndStartsNoTunnel() = runBlocking {
        val reasons = java.util.concurrent.CopyOnWriteArrayList<String>()
        koin.get<VpnManager>().addListener { _, _, reason -> reasons.add(reason) }
        val viewModel = koin.get<VpnViewModel>()
        pickProtocol(viewModel, 6)

        assertTrue(viewModel.connectOrDisconnect())
        repeat(800) { if (reasons.isEmpty()) Thread.sleep(25) }
        assertEquals(listOf("location is null"), reasons)
        awaitState(viewModel, ConnectionStatus.DISCONNECTED)
    }
}
