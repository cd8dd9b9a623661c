/*
 * Exercises QuickSettingTileService under Robolectric, against a local stub backend and the app's
 * Koin graph. setUp grants the notification permission, exempts the app from battery optimisation,
 * marks the device online with VPN consent and builds Koin with a token; tearDown stops the app
 * and the server. Each test creates the service and calls onTileAdded and onStartListening before
 * reading qsTile. One test clicks and polls until tile and VpnManager agree; the other pushes
 * ConnectionState values straight into VpnManager and checks the tile at once.
 */
package com.quick.settings

import testing.*
import android.Manifest
import android.os.PowerManager
import android.service.quicksettings.Tile
import androidx.test.core.app.ApplicationProvider
import app.location2.Location
import app.location2.LocationPermissions
import app.manager.VpnManager
import app.result2.Success
import app.subscription2.SubscriptionGateway
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import com.ralvidor.connect.VeepnApplication
import app.vpn2.ProtocolSelectionUseCase
import app.vpn2.RefreshServerConfigsUseCase
import datasource.LocationRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import subscription.Slot
import subscription.SubscriptionV3
import unnamed.ConnectionStatus

/** The Quick Settings tile: a tap connects through the VPN's connect role and the tile follows the tunnel; a tap disconnects. */
@RunWith(RobolectricTestRunner::class)
class QuickSettingTileTest {
    /**
     * Handed to deviceOnline in setUp and shut down by stopApp in tearDown.
     */
    private val server = BackendServer(0)
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        // the user has given VPN consent, the notification permission and left battery optimisation
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(context.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(context.packageName, true)
        deviceOnline(context, server, vpnConsent = true)
        // the Application's modules, with a signed-in token; the analytics services are outside the app
        koin = appKoin("access-token")
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), returning as soon as the tile state and the
     * manager's status both match; on timeout the status is asserted first, so a stuck tunnel is
     * reported before a stale tile.
     */
    private fun awaitTile(tile: Tile, state: Int, status: ConnectionStatus) {
        repeat(200) {
            if (tile.state == state && koin.get<VpnManager>().getState() == status) return
            Thread.sleep(25)
        }
        assertEquals(status, koin.get<VpnManager>().getState())
        assertEquals(state, tile.state)
    }

    @Test
    fun aTapConnectsAndTheNextDisconnects() = runBlocking {
        // configs synced, Amsterdam picked, OpenVPN TCP, and a subscription in force on the device
        assertTrue(koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await() is Success)
        val amsterdam = Location(1, "nl", "Amsterdam", "", 0, "NL", 0, "", "", "", false)
        koin.get<LocationRepository>().saveDefaultLocation(amsterdam)
        koin.get<LocationPermissions>()(LocationPermissions.Params(amsterdam)).await()
        koin.get<ProtocolSelectionUseCase>()(ProtocolSelectionUseCase.Request(app.protocol.protocolNameOf(6))).await()
        // Epoch seconds; the two subscription timestamps below, 100 s before and 10,000 s after
        // it, put the present between them.
        val now = System.currentTimeMillis() / 1000
        koin.get<SubscriptionGateway>().setSubscriptionSlot(Slot(true, 1, 5))
        koin.get<SubscriptionGateway>().setSubscriptionAccount(SubscriptionV3(1, 2, "Annual", 1, 1, 13, now - 100, now + 10_000, 0, 1))

        // The tile is read once after onStartListening and the same object is polled afterwards,
        // so its state and label changes show up on it.
        val service = Robolectric.buildService(QuickSettingTileService::class.java).create().get()
        service.onTileAdded()
        service.onStartListening()
        val tile = service.qsTile

        // The first click connects and the second, from the connected state, disconnects.
        service.onClick()
        awaitTile(tile, Tile.STATE_ACTIVE, ConnectionStatus.CONNECTED)
        assertEquals("Connected", tile.label)

        service.onClick()
        awaitTile(tile, Tile.STATE_INACTIVE, ConnectionStatus.DISCONNECTED)
        assertEquals("Disconnected", tile.label)
    }

    @Test
    fun aConnectionThatFailsWhileConfiguringShowsDisconnected() {
        val service = Robolectric.buildService(QuickSettingTileService::class.java).create().get()
        service.onTileAdded()
        service.onStartListening()
        val tile = service.qsTile

        // No configs or subscription are set up here: statuses are fed to VpnManager directly, and
        // the assertions do not wait, so the tile must update during updateStatus itself.
        koin.get<VpnManager>().updateStatus(ConnectionState.CONFIGURATION)
        assertEquals("Connecting…", tile.label)
        koin.get<VpnManager>().updateStatus(ConnectionState.DISCONNECTED)
        assertEquals("Disconnected", tile.label)
        assertEquals(Tile.STATE_INACTIVE, tile.state)
    }
}
