package antivirus

import androidx.test.core.app.ApplicationProvider
import app.antivirus4.AntivirusManager
import app.scanner.api.AntivirusTask
import com.brarilia.renrero.localScanner.LocalScannerController
import com.brarilia.renrero.updater.UpdaterController
import com.brarilia.renrero.updater.UpdaterResult
import com.brarilia.renrero.updater.UpdaterResultOf
import com.ralvidor.connect.VeepnApplication
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import testing.appKoin
import testing.deviceOnline
import testing.stopApp

/**
 * The engine's definitions' update under the Application's modules, as far as the licence lets it
 * run: the SDK set up by the antivirus task without a plan's product code reads the definitions'
 * version from the update server's replacement; without the licence's key the update refuses.
 */
@RunWith(RobolectricTestRunner::class)
class AntivirusUpdateTest {
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)

    @After
    fun tearDown() = stopApp(server)

    @Test
    fun theDefinitionsVersionComesFromTheUpdateServerAndTheUpdateWaitsForTheLicence() = runBlocking {
        deviceOnline(context, server)
        val koin = appKoin()
        assertFalse((koin.get<AntivirusTask>() as AntivirusManager).initializeScanner(context, ""))
        val updater = koin.get<UpdaterController>()
        val module = koin.get<LocalScannerController>().updateModule

        assertEquals(UpdaterResultOf.Success("1.0.0.1"), updater.getRemoteVersionForModule(module))
        assertEquals(UpdaterResult.ERROR_INVALID_LICENSE, updater.updateComponent(module))
        assertFalse(File(module.installPath(), "vdf.txt").exists())
    }
}
