/*
 * Builds small package files on disk, starts the SolteZo SDK through RenreroLibController with
 * upload on, and queries them against the local BackendServer that deviceOnline sets up. In each
 * test, startSolteZo runs after deviceOnline. The first test checks that each of 51 unknown files
 * ends up in uploadPackages. The second checks that a query, an upload and a second query turn an
 * UNKNOWN cloud answer into a MALWARE verdict.
 */
package antivirus

import androidx.test.core.app.ApplicationProvider
import com.brarilia.renrero.RenreroConfig
import com.brarilia.renrero.RenreroLibController
import com.brarilia.renrero.solteZo.DetectionStatus
import com.brarilia.renrero.solteZo.SolteZoConfig
import com.brarilia.renrero.solteZo.SolteZoController
import com.brarilia.renrero.solteZo.SolteZoErrorCodes
import com.brarilia.renrero.solteZo.SolteZoResult
import com.brarilia.renrero.solteZo.SourceDetection
import com.ralvidor.connect.VeepnApplication
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import testing.appKoin
import testing.deviceOnline
import testing.stopApp

/**
 * The SDK's cloud look-up, set up as its integrator would and taken from the Application's modules,
 * of an app's package file against the backend replacement's protection cloud: unknown at first,
 * the cloud asks for the file; once the SDK uploaded it, its verdict comes back.
 */
@RunWith(RobolectricTestRunner::class)
class AntivirusCloudLookUpTest {
    private val context = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)

    @After
    fun tearDown() = stopApp(server)

    private fun writeApk(name: String, code: String): File {
        // Writes to filesDir/Download/<name> and creates the folder; parentFile!! always has a
        // value, since the path has a parent.
        val apk = File(context.filesDir, "Download/$name").apply { parentFile!!.mkdirs() }
        // The archive holds an empty AndroidManifest.xml and a classes.dex whose bytes are a fixed
        // header followed by code, so each distinct code gives distinct content.
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.closeEntry()
            val dex = "dex\n035\u0000$code".toByteArray()
            zip.putNextEntry(ZipEntry("classes.dex").apply {
                // ZipOutputStream requires size and CRC-32 on a STORED entry before the entry's
                // data is written, and both are computed here from the same dex bytes.
                method = ZipEntry.STORED; size = dex.size.toLong(); crc = CRC32().also { it.update(dex) }.value
            })
            zip.write(dex)
            zip.closeEntry()
        }
        return apk
    }

    private fun startSolteZo(): com.brarilia.renrero.solteZo.SolteZo {
        // The SolteZo config is added after the base RenreroConfig, with the key "integrator" and
        // upload turned on, which both tests rely on.
        RenreroLibController.initialize(context).add(RenreroConfig.Builder(context))
            .add(SolteZoConfig.Builder(context).setApiKey("integrator").setUpload(true)).build()
        // Taken from the app's Koin graph after the SDK is initialised above; solteZo!! fails the
        // test if no instance was made.
        return appKoin().get<SolteZoController>().solteZo!!
    }

    @Test
    fun filesUnknownToTheCloudAreAllKeptForUploadBeyondOneQueryBatch() {
        deviceOnline(context, server)
        // The files carry the texts "app 0" to "app 50", so no two archives share content.
        val apks = List(51) { writeApk("app$it.apk", "app $it") }
        val solteZo = startSolteZo()

        // Runs on Dispatchers.IO because the SDK blocks, and uploadPackages is read only after the
        // query has returned.
        val uploads = runBlocking(Dispatchers.IO) { solteZo.queryStoredAPKs(apks.map { it.path }); solteZo.uploadPackages }
        // Compared as sets of paths, so order and duplicates in uploadPackages do not count.
        assertEquals(apks.map { it.path }.toSet(), uploads.map { it.packagePath }.toSet())
    }

    @Test
    fun anAppUnknownToTheCloudIsAskedForAndOnceUploadedItsVerdictComesBack() {
        deviceOnline(context, server)
        // The dex carries the test string whose verdict is asserted below as Eicar-Test-Signature.
        val apk = writeApk("cleaner.apk", "X5O!P%@AP[4\\PZX54(P^)7CC)7}\$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!\$H+H*")
        val solteZo = startSolteZo()

        // The SDK's calls block on the database and the network: off the main thread, as an app makes them.
        fun lookUp() = runBlocking(Dispatchers.IO) {
            (solteZo.queryStoredAPKs(listOf(apk.path)) as SolteZoResult.Detections).detections.single()
        }
        val first = lookUp()
        // The four fields are packed into one list so that a failure shows them all: the path
        // given, OK, UNKNOWN and CLOUD.
        assertEquals(listOf(apk.path, SolteZoErrorCodes.OK, DetectionStatus.UNKNOWN, SourceDetection.CLOUD),
            listOf(first.pkgName, first.errorStatus, first.detectionStatus, first.sourceDetection))

        // The upload blocks like the query, so it also runs on IO, before the second look-up.
        runBlocking(Dispatchers.IO) { solteZo.uploadPackage(apk.path) }
        val verdict = lookUp()
        assertEquals(DetectionStatus.MALWARE, verdict.detectionStatus)
        assertEquals("Eicar-Test-Signature", verdict.detectionName)
        assertEquals(SourceDetection.CLOUD, verdict.sourceDetection)
    }
}
