package antivirus

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.scan.FileType
import app.scan.ScanState
import com.obvivik.api.model.ScannedFileData
import com.obvivik.service.ScanService
import com.ralvidor.connect.MainViewModel
import com.ralvidor.connect.VeepnApplication
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import logger.AnalyticsLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SilentAnalytics
import testing.stopAppKoin

/** The antivirus under the Application's modules: the main screen's scan request, the threats kept on the device. */
@RunWith(RobolectricTestRunner::class)
class AntivirusTest {
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val gateway get() = GlobalContext.get().get<AntivirusGateway>()

    @After
    fun tearDown() = stopAppKoin()

    private fun threat(type: FileType, name: String, path: String) = ScannedFileData(1, type, name, path, null, 1, 0)

    @Test
    fun theMainScreensScanRequestStartsTheScanServiceWhichLeavesTheScanPending() = runBlocking {
        loadKoinModules(module { single<AnalyticsLogger> { SilentAnalytics } })
        assertEquals(ScanState.DISABLE, gateway.observeScanState().first())

        GlobalContext.get().get<MainViewModel>().runAntivirusScan()
        var started: Intent? = null
        repeat(100) { if (started == null) { shadowOf(Looper.getMainLooper()).idle(); started = shadowOf(context).nextStartedService; Thread.sleep(20) } }
        assertEquals(ScanService::class.java.name, started!!.component!!.className)

        Robolectric.buildService(ScanService::class.java, started).create().startCommand(0, 1)
        repeat(100) { if (gateway.observeScanState().first() != ScanState.INIT_SCAN) Thread.sleep(20) }
        assertEquals(ScanState.INIT_SCAN, gateway.observeScanState().first())
    }

    @Test
    fun aThreatIsKeptOncePerPathAndDroppedWhenItsFileOrAppIsGone() = runBlocking {
        val file = File(context.filesDir, "infected.apk").apply { writeText("x") }
        val stored = gateway.addScannedFile(threat(FileType.FILE, "infected.apk", file.path))
        assertEquals(stored, gateway.addScannedFile(threat(FileType.FILE, "other name", file.path)))
        gateway.addScannedFile(threat(FileType.APK, "com.example.removed", "/data/app/removed.apk"))
        gateway.addScannedFile(threat(FileType.FILE, "gone.bin", File(context.filesDir, "gone.bin").path))
        assertEquals(3, gateway.observeThreatCount().first())

        gateway.removeMissingFiles()
        assertEquals(listOf(stored), gateway.observeScannedFiles().first())
    }
}
