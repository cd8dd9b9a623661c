package app.mqtt

import android.os.Looper
import app.error.AutoConnectRequest
import app.result2.Success
import app.vpn2.CheckFreemium
import androidx.test.core.app.ApplicationProvider
import com.hivemq.client.mqtt.mqtt3.Mqtt3Client
import com.ralvidor.connect.VeepnApplication
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.ServerSocket
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import mqtt.MqttSettings
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.VpnRoutes
import token.TokenGateway
import vpnconfig.VpnConfigGateway
import testing.deviceOnline
import testing.stopApp

/** The backend's push events, through a broker on this machine, reach the app's handlers: a region's servers fetched and stored as the backend now has them, a server's online status stored. */
@RunWith(RobolectricTestRunner::class)
class MqttEventsTest {
    private val port = ServerSocket(0).use { it.localPort }
    private val broker = Server().also {
        it.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
        }))
    }
    private val server = BackendServer(0)

    @After
    fun tearDown() {
        stopApp(server)
        MqttSettings.brokerUrl = null
        broker.stopServer()
    }

    @Test
    fun aLocationConfigEventStoresTheRegionsServersAndAnOnlineEventAServersStatus() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
        deviceOnline(context, server)
        MqttSettings.brokerUrl = "tcp://127.0.0.1:$port"
        val koin = GlobalContext.get()
        val configs = koin.get<VpnConfigGateway>()
        // a registered device, whose token the app holds
        val registered = koin.get<CheckFreemium>()(AutoConnectRequest()).await()
        assertTrue(registered.toString(), registered is Success)
        koin.get<TokenGateway>().saveAccessToken(server.route(VpnRoutes::class.java).devices.values.first().token)
        koin.get<EventSubscriber>().start("device-1")
        val publisher = Mqtt3Client.builder().identifier("backend").serverHost("127.0.0.1").serverPort(port).buildBlocking()
        publisher.connect()
        /** Publishes [payload] on [topic] until [done] holds (at most ten seconds), and tells whether it does. */
        suspend fun publishUntil(topic: String, payload: String, done: suspend () -> Boolean): Boolean {
            var tries = 0
            while (tries++ < 100 && !withContext(Dispatchers.IO) { done() }) {
                publisher.publishWith().topic(topic).payload(payload.toByteArray()).send()
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            return withContext(Dispatchers.IO) { done() }
        }
        // the backend takes region de's WireGuard server offline: only a fetch of de after that stores it offline
        server.route(VpnRoutes::class.java).setOnline(101, false)
        val deStoredOffline: suspend () -> Boolean = { configs.serverConfigsFlow().first().any { it.region == "de" } && configs.fetchRegionConfig("wg", "de") == null }
        assertFalse(withContext(Dispatchers.IO) { deStoredOffline() })
        assertTrue(publishUntil("v3/events/location-config", """{"region":"de"}""", deStoredOffline))
        // the backend reports that server online again: the stored server is marked online, a connect may pick it
        assertTrue(publishUntil("v3/events/server/online", """{"id":101,"online_status":1}""") { configs.fetchRegionConfig("wg", "de") != null })
        koin.get<EventSubscriber>().unsubscribe()
    }
}
