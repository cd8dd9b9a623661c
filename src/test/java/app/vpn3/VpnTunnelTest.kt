/*
 * Runs the tunnel manager's OpenVPN and WireGuard paths under Robolectric, with BackendManager
 * added to the bindings that startTunnelKoin sets up. A listener registered before each test
 * records every status and reason in a thread-safe list, and the tests read that list for the
 * order of transitions and the last reason. The WireGuard tests first wait, by reflection, for the
 * backend choice that BackendManager makes off the main thread. They then read the stored config
 * and the state of the backend tunnel. Status waits idle the main looper between sleeps so work
 * posted there can run.
 */
package app.vpn3

import testing.stopAppKoin
import testing.startTunnelKoin
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.manager.VpnManager
import app.servers.RemoteProfile
import app.servers.WireGuardConfig
import app.vpn.BackendManager
import com.alrelin.veepnnew.DisconnectBroadcastReceiver
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import com.wireguard.android.backend.Tunnel
import keyed.KeyedStore
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import listener.StateChangeListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.ConnectionStatus
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnTunnelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A CopyOnWriteArrayList, since listeners may be told from other threads while the test reads
     * the list.
     */
    private val states = CopyOnWriteArrayList<Pair<ConnectionStatus, String>>()
    private lateinit var manager: VpnManager

    @Before
    fun start() {
        manager = startTunnelKoin(app) { single { BackendManager(get(), Application::class) } }.get()
        // Keeps the state and reason as a pair and ignores the middle argument.
        manager.addListener { state, _, reason -> states.add(state to reason) }
    }

    @After
    fun stop() {
        stopAppKoin()
    }

    /**
     * Up to 400 rounds of 50 ms (about 20 seconds), idling the main looper each round; on timeout
     * the assertion shows the state reached.
     */
    private fun awaitState(state: ConnectionStatus) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (manager.getState() == state) return
            Thread.sleep(50)
        }
        assertEquals(state, manager.getState())
    }

    /**
     * The backend manager chooses the backend off the main thread after it has made the tunnel
     * manager, so a tunnel made in between has no backend and stays down: waits for the choice.
     */
    private suspend fun awaitBackend(): BackendManager {
        val backendManager = GlobalContext.get().get<BackendManager>()
        // Reads the private job field by reflection, and the cast assumes it holds a Deferred; a
        // renamed or retyped field fails here with an exception.
        val chosen = BackendManager::class.java.getDeclaredField("job").apply { isAccessible = true }.get(backendManager) as Deferred<*>
        // Gives up after 20 s with a TimeoutCancellationException.
        withTimeout(20_000) { chosen.await() }
        return backendManager
    }

    /** A listener removed while the others are told (a screen closing on another thread) stops neither the status nor the listeners after it. */
    @Test
    fun aListenerRemovedWhileTheStatusIsToldStopsNeitherTheStatusNorTheOthers() {
        val closing = StateChangeListener { _, _, _ -> }
        val after = CopyOnWriteArrayList<ConnectionStatus>()
        // This first listener removes the second one while the status is being handed out.
        manager.addListener { _, _, _ -> manager.removeListener(closing) }
        manager.addListener(closing)
        manager.addListener { state, _, _ -> after.add(state) }
        // One update goes to three listeners, and the removal during dispatch must neither throw
        // nor skip the listener after the removed one.
        manager.updateStatus(ConnectionState.CONFIGURATION)
        assertEquals(ConnectionStatus.CONFIGURATION, manager.getState())
        // Exactly one entry, so the third listener was told once.
        assertEquals(listOf(ConnectionStatus.CONFIGURATION), after)
    }

    @Test
    fun openVpnTunnelComesUpAndTheNotificationsDisconnectActionTakesItDown() = runBlocking {
        // start returns with the status already connected, so the checks below need no waiting.
        manager.start(RemoteProfile("user", "pass", listOf("nl-ovpn1.vpn.test"), "client\n", "203.0.113.22", null, null, null))

        assertEquals(ConnectionStatus.CONNECTED, manager.getState())
        // Compares only the states here; the reason is checked at the end.
        assertEquals(listOf(ConnectionStatus.CONFIGURATION, ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), states.map { it.first })

        // An explicit intent aimed at DisconnectBroadcastReceiver; the status change it brings is
        // waited for below rather than assumed.
        app.sendBroadcast(Intent(app, DisconnectBroadcastReceiver::class.java))
        awaitState(ConnectionStatus.DISCONNECTED)
        // A disconnect asked for this way ends with an empty reason.
        assertEquals("", states.last().second)
    }

    @Test
    fun aProfileWithoutServerDisconnectsWithTheReason() = runBlocking {
        // An empty server list ends the start disconnected with a reason, with no exception
        // reaching the test.
        manager.start(RemoteProfile("user", "pass", emptyList(), "client\n", "203.0.113.22", null, null, null))

        assertEquals(ConnectionStatus.DISCONNECTED to "no server", states.last())
    }

    @Test
    fun wireGuardBuildsTheTunnelFromTheConfigAndTakesItDownWhenTheInternetCheckFails() = runBlocking {
        // Waits before start, so the tunnel is made after a backend has been chosen.
        val backendManager = awaitBackend()
        // The keys go in as they are and are compared below as base64 text.
        manager.start(WireGuardConfig(
            "dGVzdC1zZXJ2ZXIta2V5LW5sLXdnMS0wMDAwMDAwMDA=", "aGVyZS1pcy10aGUtZGV2aWNlLXByaXZhdGUta2V5LTE=",
            "203.0.113.21", listOf("10.9.0.1"), "10.66.0.2/32", 51820, null, 0, "user", "pass", "nl-wg1.vpn.test"
        ))
        // UNKNOWN is where the failed internet check leaves the status.
        awaitState(ConnectionStatus.UNKNOWN)

        // Reads back the config that the tunnel stored under the name "assguard".
        val config = KeyedStore(app).getConfig("assguard")
        // The endpoint joins the config's host and its port, 51820.
        assertEquals("203.0.113.21:51820", config.peers.single().endpoint.get().toString())
        assertEquals("dGVzdC1zZXJ2ZXIta2V5LW5sLXdnMS0wMDAwMDAwMDA=", config.peers.single().publicKey.toBase64())
        assertEquals("10.66.0.2/32", config.`interface`.addresses.single().toString())
        assertEquals("10.9.0.1", config.`interface`.dnsServers.single().hostAddress)
        // with no setting the check runs Android's ping, which is not here, so it fails and takes the tunnel down
        assertEquals(ConnectionStatus.UNKNOWN to "Not connected to internet", states.last())
        // The double !! asserts that a tunnel manager and its backend tunnel exist; a missing one
        // fails with a NullPointerException.
        assertEquals(Tunnel.State.DOWN, backendManager.tunnelManager!!.backendTunnel!!.state)
    }

    @Test
    fun wireGuardComesUpWhenTheReachabilityCheckAnswers() = runBlocking {
        // the check's setting points it at a host of this machine, through the ping stand-in
        java.net.ServerSocket(0).use { host ->
            System.setProperty("connect.ping.command", "stubs/bin/ping -c 1 localhost ${host.localPort}")
            // The finally block clears the property even when an assertion fails, so later tests
            // get the default check.
            try {
                val backendManager = awaitBackend()
                manager.start(WireGuardConfig(
                    "dGVzdC1zZXJ2ZXIta2V5LW5sLXdnMS0wMDAwMDAwMDA=", "aGVyZS1pcy10aGUtZGV2aWNlLXByaXZhdGUta2V5LTE=",
                    "203.0.113.21", listOf("10.9.0.1"), "10.66.0.2/32", 51820, null, 0, "user", "pass", "nl-wg1.vpn.test"
                ))
                // This time the check succeeds, so the status reaches CONNECTED.
                awaitState(ConnectionStatus.CONNECTED)
                assertEquals(Tunnel.State.UP, backendManager.tunnelManager!!.backendTunnel!!.state)
            } finally {
                System.clearProperty("connect.ping.command")
            }
        }
    }
}
