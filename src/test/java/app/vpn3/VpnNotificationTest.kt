package app.vpn3

import testing.stopAppKoin
import android.app.Application
import android.app.Service
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.ipcheck.IpCheckGateway
import app.ipcheck.IpChecker
import app.result2.ErrorResult
import app.manager.VpnManager
import app.network.NetworkUtils
import app.preferences.EncryptedPreferenceStoreFactory
import app.preferences.PreferenceStore
import app.preferences.PreferenceStoreProvider
import app.repository3.VpnSettingsStore
import app.servers.RemoteProfile
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import app.storage.StorageDao
import crypto.KeystoreCipher
import interactors.StopVpnInteractor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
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
        ShadowVpnService.setPrepareResult(null)
        startKoin {
            androidContext(app)
            // the bindings of app/vpn/di2/VpnModule.kt that the tunnel and its notification use
            modules(module {
                // the IP check that each state change starts (another part's job) finds nothing here
                single { IpChecker(object : IpCheckGateway {
                    override suspend fun getIpText() = ErrorResult(emptyList())
                    override suspend fun getIpInfo() = ErrorResult(emptyList())
                }) }
                single { NetworkUtils(get()) }
                single<VpnManager> { VpnManager2() }
                factory { StopVpnInteractor(get()) }
                factory<ServiceHandler> { (service: Service) -> VpnForegroundNotifier(service, Application::class, get()) }
                single<PreferenceStoreProvider> { EncryptedPreferenceStoreFactory(KeystoreCipher()) }
                single<PreferenceStore>(named("vpn_config")) { get<PreferenceStoreProvider>().createPreferenceStore(get(), "vpn_config_prefs", true) }
                single<PreferenceStore>(named("vpn_config_global")) { get<PreferenceStoreProvider>().createPreferenceStore(get(), "vpn_config_refresh_prefs", true) }
                factory<StorageDao> { VpnSettingsStore(get(named("vpn_config")), get(named("vpn_config_global"))) }
            })
        }
        manager = GlobalContext.get().get()
        charon = Robolectric.setupService(CharonVpnService::class.java)
    }

    @After
    fun stop() {
        stopAppKoin()
    }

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
        assertEquals(ConnectionStatus.CONNECTED, manager.getState())

        charon.showForegroundNotification(ConnectionState.CONNECTED)
        val notification = shadowOf(charon).lastForegroundNotification
        assertEquals("Connected", notification.extras.getCharSequence("android.text").toString())
        val disconnect = notification.actions.single()
        assertEquals("Disconnect", disconnect.title.toString())

        app.sendBroadcast(shadowOf(disconnect.actionIntent).savedIntent)
        awaitState(ConnectionStatus.DISCONNECTED)
        charon.hideNotification()
        assertNull(shadowOf(charon).lastForegroundNotification)
    }
}
