/*
 * Stand-in for the antivirus engine's native scanner (outside code, not rebuilt), the calls that
 * the SDK's LocalScannerControllerImpl and LocalScannerImpl make. The engine starts only with a
 * product code and the licence's key file (hbedv.key) in its key folder, as the Shield licence
 * activation writes it; each scanner instance loads the virus definitions (vdf.txt, which the SDK's
 * updater installs into the definitions folder) and reports, as the native side does, each
 * signature whose text the content of the file or app (its package file) handed to it holds.
 */
package engine

import app.scanner.LocalScannerException
import com.brarilia.renrero.localScanner.LocalScannerCallbackData
import com.brarilia.renrero.localScanner.LocalScannerConfig
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes.KEY_NO_KEYFILE
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes.KEY_NO_LICENSE
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes.NOT_INITIALIZED
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes.OK
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes.READ_ERROR
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes.VDF_NOT_FOUND
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object LocalScannerNative {
    private class Instance(val signatures: List<Pair<String, String>>, val vdfVersion: String, val vdfDate: Long) {
        @Volatile var stopped = false
    }

    private const val KEY_FILE = "hbedv.key"
    private const val VDF_FILE = "vdf.txt"

    @Volatile private var config: LocalScannerConfig? = null
    private val instances = ConcurrentHashMap<Long, Instance>()
    private val handles = AtomicLong()

    /** Loads the engine with [config]: the error code's value, OK only with the licence. */
    fun init(config: LocalScannerConfig): Int {
        val code = when {
            config.productCode.isEmpty() -> KEY_NO_LICENSE
            !File(config.keyPath, KEY_FILE).isFile -> KEY_NO_KEYFILE
            else -> OK
        }
        this.config = config.takeIf { code == OK }
        return code.value
    }

    /** A scanner instance on the installed definitions; throws, as the engine does, without them. */
    fun createNativeObject(): Long {
        val config = config ?: throw LocalScannerException(NOT_INITIALIZED, "Engine not initialized")
        val vdf = File(config.vdfPath, VDF_FILE)
        if (!vdf.isFile) throw LocalScannerException(VDF_NOT_FOUND, "No definitions in ${config.vdfPath}")
        val lines = vdf.readLines()
        val signatures = lines.filter { '\t' in it && !it.startsWith("#") }
            .map { it.substringBefore('\t') to it.substringAfter('\t') }
        val version = lines.firstOrNull { it.startsWith("version ") }?.substringAfter(' ').orEmpty()
        return handles.incrementAndGet().also { instances[it] = Instance(signatures, version, vdf.lastModified()) }
    }

    fun destroyNativeObject(handle: Long): Int = (if (instances.remove(handle) != null) OK else NOT_INITIALIZED).value

    fun getEngineVersion(handle: Long): String = if (instances.containsKey(handle)) "1.0" else ""

    fun getVdfVersion(handle: Long): String = instances[handle]?.vdfVersion.orEmpty()

    /** The key's expiry is the licence server's format, which is not here: unknown. */
    fun getKeyExpirationDate(handle: Long): String? = ""

    fun getVdfDate(handle: Long): String? =
        instances[handle]?.let { SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(it.vdfDate)) }

    /** Scans the file that [data] names, fills in what it found and calls back as the engine does. */
    fun scan(
        data: LocalScannerCallbackData,
        handle: Long,
        onScanComplete: (LocalScannerCallbackData) -> Unit,
        onScanError: (LocalScannerCallbackData) -> Unit,
    ): Int {
        val instance = instances[handle]
        val file = File(data.filePath)
        val code = when {
            instance == null || instance.stopped -> NOT_INITIALIZED
            !file.isFile || !file.canRead() -> READ_ERROR
            else -> OK
        }
        if (instance == null || code != OK) {
            call(data, "setErrorCode", code.value)
            onScanError(data)
            return code.value
        }
        val content = String(file.readBytes(), Charsets.ISO_8859_1)
        instance.signatures.filter { (_, marker) -> content.contains(marker) }
            .forEach { (name, _) -> call(data, "addMalwareInfo", name, data.filePath, "", "") }
        onScanComplete(data)
        return OK.value
    }

    fun stop(handle: Long): Int {
        val instance = instances[handle] ?: return NOT_INITIALIZED.value
        instance.stopped = true
        return OK.value
    }

    // The native side fills the callback data through its private setters, as JNI does.
    private fun call(data: LocalScannerCallbackData, method: String, vararg args: Any) {
        LocalScannerCallbackData::class.java.declaredMethods.first { it.name == method }
            .apply { isAccessible = true }.invoke(data, *args)
    }
}
