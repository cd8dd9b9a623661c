/*
 * Exercises three VPN-config use cases through the Koin graph that appKoin builds. The first
 * resets the stored protocol to its default, the second fetches the stub backend's Shadowsocks
 * entries, and the third checks the ping handler's ten-minute limit. Each use case is invoked with
 * a request and awaited, and its Success value is unwrapped by a cast. The fetch test needs a
 * registered device and its saved token before it fetches, so the order of its calls matters.
 */
package app.vpn2

import app.error.AutoConnectRequest
import app.result2.Success
import app.servers.ServerAddress
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.VeepnApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.backend.VpnRoutes
import testing.appKoin
import testing.deviceOnline
import testing.stopApp
import token.TokenGateway
import vpnconfig.VpnConfigGateway

/** The VPN config's use cases, as the Application's modules (app/vpn/di2) bind them. */
@RunWith(RobolectricTestRunner::class)
class VpnConfigUseCasesTest {
    /**
     * Only the fetch test brings the device online against this server; tearDown stops the app and
     * the server after every test.
     */
    private val server = BackendServer(0)

    @After
    fun tearDown() {
        stopApp(server)
    }

    @Test
    fun theResetClearsTheStoredVpnSettings() = runBlocking {
        val koin = appKoin()
        val configs = koin.get<VpnConfigGateway>()
        // A non-default protocol is set first, so the later read can show that the reset changed
        // something.
        configs.applyProtocol("wg")
        assertEquals("wg", configs.userProtocol().first())

        // Any result other than Success fails here, before the protocol is read again.
        assertTrue(koin.get<ResetVpnConfig>()(AutoConnectRequest()).await() is Success)
        // back to the default: the automatic protocol
        assertEquals("automatic", configs.userProtocol().first())
    }

    @Test
    fun theShadowsocksListHoldsTheBackendsServers() = runBlocking {
        deviceOnline(ApplicationProvider.getApplicationContext<VeepnApplication>(), server)
        val koin = appKoin()
        // a registered device, whose token the app holds
        assertTrue(koin.get<CheckFreemium>()(AutoConnectRequest()).await() is Success)
        // Saves the token of the first device held by the stub's VPN routes, so the fetch below
        // runs with that token in place.
        koin.get<TokenGateway>().saveAccessToken(server.route(VpnRoutes::class.java).devices.values.first().token)

        val result = koin.get<FetchServerConfigsUseCase>()(AutoConnectRequest()).await()
        // A result that is not Success fails with a ClassCastException rather than an assertion
        // message.
        val servers = (result as Success).value.data
        assertEquals(listOf("sws"), servers.map { it.protocol })
        // The check above proved there is exactly one entry, so single() only names it here.
        val server = servers.single()
        assertEquals(listOf("de", "198.51.100.14", "de-ss1-key", "chacha20-ietf-poly1305", "/ws", "de-ss1.vpn.test"),
            listOf(server.region, server.host, server.password, server.encryption, server.plugin_path, server.plugin_host))
        assertEquals(listOf(8388, 1), listOf(server.port, server.plugin_tls))
    }

    @Test
    fun thePingRunPingsAtMostOnceInTenMinutesUnlessGivenItsServers() = runBlocking {
        val pings = appKoin().get<PingHandler>()
        // Local helper that runs the handler, casts its result to Success and returns whether that
        // run pinged.
        suspend fun pinged(request: PingHandler.Request) = (pings(request).await() as Success).value.pinged

        // Milliseconds, the unit the requests take; used as the last run time, it falls inside the
        // ten-minute window.
        val justNow = System.currentTimeMillis()
        // the stored servers (the launch's refresh): not again within ten minutes of the last run
        assertFalse(pinged(PingHandler.Request(lastPingUpdateTime = justNow)))
        // The same stored-server run does ping when the request carries its default last run time
        // instead of the just-now one.
        assertTrue(pinged(PingHandler.Request()))
        // servers handed in are pinged at once
        assertTrue(pinged(PingHandler.Request(listOf(ServerAddress("de", 1, "server.invalid")), justNow)))
    }
}
