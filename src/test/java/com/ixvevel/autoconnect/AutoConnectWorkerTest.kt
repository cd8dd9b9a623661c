/*
 * Runs AutoConnectWorker directly, outside WorkManager, with the Application's Koin graph and the
 * local backend, and with VPN consent given. The test refreshes server configs, picks a protocol,
 * and stores one location as both the default and the auto-connect location. The worker then runs
 * once with auto-connect off and once with it on, and VpnManager's state is polled rather than
 * read once. tearDown stops the app and the server.
 */
package com.ixvevel.autoconnect

import testing.*
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.autoconnect.AutoConnectGateway
import app.location2.Location
import datasource.LocationRepository
import app.manager.VpnManager
import app.result2.Success
import app.vpn2.ProtocolSelectionUseCase
import app.vpn2.RefreshServerConfigsUseCase
import com.ralvidor.connect.VeepnApplication
import interactors.StopVpnInteractor
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import unnamed.ConnectionStatus

/** Auto-connect after the device's boot: the worker connects to the auto-connect location when the user turned it on. */
@RunWith(RobolectricTestRunner::class)
class AutoConnectWorkerTest {
    private val server = BackendServer(0)
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    /**
     * Set in setUp with a signed-in token; the test reads VpnManager and the use cases from it.
     */
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        deviceOnline(context, server, vpnConsent = true)
        // the Application's modules, with a signed-in token; the analytics services are outside the app
        koin = appKoin("access-token")
    }

    @After
    fun tearDown() {
        stopApp(server)
    }

    /**
     * Builds WorkerParameters by hand so doWork can be called directly. It uses a random id, no
     * input, no tags and run attempt 0. One single-thread executor serves as both the background
     * and the task executor, with Unconfined as the worker's coroutine context. The progress and
     * foreground updaters return futures that never complete.
     */
    private fun runWorker(): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.Unconfined, WorkManagerTaskExecutor(executor), androidx.work.Configuration.Builder().build().workerFactory,
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() }
        )
        return runBlocking { AutoConnectWorker(context, params).doWork() }
    }

    private fun awaitState(status: ConnectionStatus) {
        // Checks up to 200 times at 25 ms apart, about 5 s, then asserts once so a timeout fails
        // with the last state seen.
        repeat(200) { if (koin.get<VpnManager>().getState() == status) return; Thread.sleep(25) }
        assertEquals(status, koin.get<VpnManager>().getState())
    }

    @Test
    fun afterBootTheTunnelComesUpToTheAutoConnectLocationOnlyWhenTurnedOn() = runBlocking {
        assertTrue(koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await() is Success)
        koin.get<ProtocolSelectionUseCase>()(ProtocolSelectionUseCase.Request(app.protocol.protocolNameOf(6))).await()
        // Amsterdam is the default location (as after sign-in) and the auto-connect location
        val amsterdam = Location(1, "nl", "Amsterdam", "", 0, "NL", 0, "", "", "", false)
        koin.get<LocationRepository>().saveDefaultLocation(amsterdam)
        val autoConnect = koin.get<AutoConnectGateway>()
        autoConnect.setLocation(amsterdam)

        // turned off: the work ends and no tunnel starts
        autoConnect.setEnabled(false)
        // With auto-connect off the worker still reports success, and the tunnel stays down.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(ConnectionStatus.DISCONNECTED, koin.get<VpnManager>().getState())

        autoConnect.setEnabled(true)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        awaitState(ConnectionStatus.CONNECTED)
        // Once the worker has connected, afterRebootFlow reads true.
        assertEquals(true, autoConnect.afterRebootFlow().first())

        // Stops the tunnel so the test ends disconnected.
        koin.get<StopVpnInteractor>()(StopVpnInteractor.Params(true)).await()
        awaitState(ConnectionStatus.DISCONNECTED)
    }
}
