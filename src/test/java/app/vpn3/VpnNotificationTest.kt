/*
 * Drives the OpenVPN tunnel through a VpnManager built by startTunnelKoin, and checks the
 * foreground notification that CharonVpnService posts. Setup binds the notifier and the two
 * encrypted preference stores that the settings DAO reads, then creates the service. The test
 * starts a profile and posts the connected notification. It fires the notification's only action
 * as a broadcast, waits on the main looper for the manager to report disconnected, and hides the
 * notification.
 */
package app.vpn3

import testing.createService
import testing.stopAppKoin
import testing.startTunnelKoin
import android.app.Application
import android.app.Service
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.manager.VpnManager
import app.preferences.EncryptedPreferenceStoreFactory
import app.preferences.PreferenceStore
import app.preferences.PreferenceStoreProvider
import app.repository3.VpnSettingsStore
import app.servers.RemoteProfile
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import app.storage.StorageDao
import crypto.KeystoreCipher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.strongswan.android.logic.CharonVpnService
import unnamed.ConnectionStatus
import vpn.ServiceHandler
import vpn.VpnForegroundNotifier

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnNotificationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var manager: VpnManager
    private lateinit var charon: CharonVpnService

    @Before
    fun start() {
        // the tunnel's bindings and those of its notification
        manager = startTunnelKoin(app) {
            // A parameterised factory: each lookup passes in the Service it is for, and a notifier
            // bound to that service is built.
            factory<ServiceHandler> { (service: Service) -> VpnForegroundNotifier(service, Application::class, get()) }
            single<PreferenceStoreProvider> { EncryptedPreferenceStoreFactory(KeystoreCipher()) }
            // The two stores have distinct file names, and their qualifiers are how the DAO
            // binding below tells them apart.
            single<PreferenceStore>(named("vpn_config")) { get<PreferenceStoreProvider>().createPreferenceStore(get(), "vpn_config_prefs", true) }
            single<PreferenceStore>(named("vpn_config_global")) { get<PreferenceStoreProvider>().createPreferenceStore(get(), "vpn_config_refresh_prefs", true) }
            // A factory, so each lookup builds a new DAO over both named stores.
            factory<StorageDao> { VpnSettingsStore(get(named("vpn_config")), get(named("vpn_config_global"))) }
        }.get()
        // Built after the Koin setup above, so any bindings the service looks up are already in
        // place.
        charon = createService(CharonVpnService::class.java).get()
    }

    @After
    fun stop() {
        // Stops the Koin context started in start, so the next test's startTunnelKoin begins with
        // none.
        stopAppKoin()
    }

    /**
     * Polls up to 100 times with 50 ms sleeps (about five seconds), idling the main looper each
     * round so posted state changes land; on timeout the final assertEquals reports the state it
     * saw.
     */
    private fun awaitState(state: ConnectionStatus) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (manager.getState() == state) return
            Thread.sleep(50)
        }
        assertEquals(state, manager.getState())
    }

    @Test
    fun theVpnServiceShowsTheStateInItsNotificationWhoseDisconnectActionEndsTheTunnel() = runBlocking {
        manager.start(RemoteProfile("user", "pass", listOf("de-ovpn1.vpn.test"), "client\n", "198.51.100.12", null, null, null))
        // start returns with the tunnel already connected, so no wait is needed before this check.
        assertEquals(ConnectionStatus.CONNECTED, manager.getState())

        charon.showForegroundNotification(ConnectionState.CONNECTED)
        val notification = shadowOf(charon).lastForegroundNotification
        // Reads the text from the extras key that the platform uses for a notification's content
        // text.
        assertEquals("Connected", notification.extras.getCharSequence("android.text").toString())
        // single() fails unless the notification has exactly one action.
        val disconnect = notification.actions.single()
        assertEquals("Disconnect", disconnect.title.toString())

        // The tap on the action is played by broadcasting the Intent that its PendingIntent holds.
        app.sendBroadcast(shadowOf(disconnect.actionIntent).savedIntent)
        awaitState(ConnectionStatus.DISCONNECTED)
        charon.hideNotification()
        // After hideNotification, the shadow records no foreground notification.
        assertNull(shadowOf(charon).lastForegroundNotification)
    }
}
