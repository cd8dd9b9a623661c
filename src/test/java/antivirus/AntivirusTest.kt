/*
 * Runs three Robolectric tests against the application's Koin graph. Each test starts the graph
 * with appKoin, and tearDown stops it. The tests drive the antivirus through the gateway, the main
 * view model, the threats view model and system broadcasts. Each effect they check is
 * asynchronous, such as a started service, a scan state or a list's contents, so they wait for it
 * with the until helper, which pumps the main looper between polls.
 */
package antivirus

import testing.appKoin
import android.content.Intent
import android.net.Uri
import belmetix.isWorkScheduled
import belmetix.setRebootReceiverEnabled
import belmetix.stopBelmeTix
import scansettings.ScanSettings
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.foreground.SystemForegroundService
import app.antivirus.threats.ThreatsViewModel
import app.scan.FileType
import app.scan.ScanState
import com.obvivik.api.model.ScannedFileData
import com.obvivik.service.ScanService
import com.ralvidor.connect.MainViewModel
import com.ralvidor.connect.VeepnApplication
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.createService
import testing.stopAppKoin

/** The antivirus under the Application's modules: the main screen's scan request, the threats screen over the threats kept on the device. */
@RunWith(RobolectricTestRunner::class)
class AntivirusTest {
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    /**
     * A getter, so each use resolves the gateway from the Koin context running at that moment; a
     * plain field would ask GlobalContext before appKoin had started it.
     */
    private val gateway get() = GlobalContext.get().get<AntivirusGateway>()

    @After
    fun tearDown() = stopAppKoin()

    /**
     * Fixes the record's other arguments at 1, null, 1 and 0, so the threats built here differ
     * only by type, name and path.
     */
    private fun threat(type: FileType, name: String, path: String) = ScannedFileData(1, type, name, path, null, 1, 0)

    @Test
    fun theMainScreensScanRequestStartsTheScanServiceWhichLeavesTheScanPending() = runBlocking {
        appKoin()
        assertEquals(ScanState.DISABLE, gateway.observeScanState().first())

        GlobalContext.get().get<MainViewModel>().runAntivirusScan()
        var started: Intent? = null
        // nextStartedService removes the intent from the shadow's queue, so the elvis keeps the
        // first one found instead of overwriting it with null on a later poll.
        until { started = started ?: shadowOf(context).nextStartedService; started != null }
        assertEquals(ScanService::class.java.name, started!!.component!!.className)

        // Robolectric only records the start, so the test builds the service with that intent and
        // calls startCommand itself, with flags 0 and start id 1.
        createService(ScanService::class.java, started).startCommand(0, 1)
        until { gateway.observeScanState().first() == ScanState.INIT_SCAN }
    }

    /**
     * Polls done for up to 30 seconds, idling the main looper and sleeping 20 ms between polls so
     * posted work can run; the closing assertTrue checks done once more and fails the test on
     * timeout.
     */
    private fun until(done: suspend () -> Boolean) = runBlocking {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(done())
    }

    @Test
    fun theThreatsScreenListsEachPathOnceAndDropsTheAppsGone() = runBlocking {
        appKoin()
        val file = File(context.filesDir, "infected.apk").apply { writeText("x") }
        val stored = gateway.addScannedFile(threat(FileType.FILE, "infected.apk", file.path))
        // A second record on the same path with another name returns the record already stored
        // rather than a new one.
        assertEquals(stored, gateway.addScannedFile(threat(FileType.FILE, "other name", file.path)))
        gateway.addScannedFile(threat(FileType.APK, "com.example.removed", "/data/app/removed.apk"))
        val threats = GlobalContext.get().get<ThreatsViewModel>()
        // Before the load, both distinct paths are listed: the file and the APK.
        until { threats.sortedThreats.size == 2 }

        // the screen's load drops the app that is no longer installed
        threats.loadThreats()
        until { threats.sortedThreats == listOf(stored) }
    }

    @Test
    fun realTimeProtectionOnAfterARebootScansAnAppInstalled() = runBlocking {
        appKoin()
        // The user had turned real-time protection on (its switch stores it and enables the reboot receiver).
        GlobalContext.get().get<ScanSettings>().saveBelmeTixEnabled(true)
        setRebootReceiverEnabled(true, context)
        try {
            context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            until { isWorkScheduled(context) }
            // The protection's work runs in the foreground, so that the system does not stop it.
            until { shadowOf(context).nextStartedService?.component?.className == SystemForegroundService::class.java.name }
            var started: Intent? = null
            // The install broadcast is sent again on every poll, so a receiver registered after an
            // earlier send still gets one.
            until {
                // An app is installed while the protection runs.
                context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")))
                // takeIf keeps only a ScanService start; any other started service taken from the
                // queue is discarded.
                started = started ?: shadowOf(context).nextStartedService?.takeIf { it.component?.className == ScanService::class.java.name }
                started != null
            }
            assertEquals("start scan action", started!!.getStringExtra("service_action"))
        } finally {
            // Stops the protection even when an assertion fails, so its work and receiver do not
            // carry into the next test.
            stopBelmeTix(context)
        }
    }
}
