/*
 * Stand-in for the antivirus engine SDK's entry point and its native scanning engine (outside code,
 * not rebuilt): its initializer, local scanner controller and updater, called members only. The
 * engine starts only with a product code and the licence's key file (hbedv.key) in its key folder,
 * as the Shield licence activation writes it; its updater and definitions' module are the SDK's
 * own (app.update.net.ModuleUpdater, app.vdf.VdfModule), which download the virus definitions from
 * the update server (through the app's base-URL setting, so from the backend replacement under
 * stubs/backend) into the engine's definitions folder, and each scanner instance looks for their
 * signatures in the content of the file or app that it is handed.
 */
package com.brarilia.renrero

import android.content.Context
import app.init.RenreroState
import app.update.net.ModuleUpdater
import app.vdf.VdfModule
import com.brarilia.renrero.localScanner.LocalScanner
import com.brarilia.renrero.localScanner.LocalScannerCallback
import com.brarilia.renrero.localScanner.LocalScannerCallbackData
import com.brarilia.renrero.localScanner.LocalScannerConfig
import com.brarilia.renrero.localScanner.LocalScannerController
import com.brarilia.renrero.localScanner.LocalScannerDetectionResult
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes
import com.brarilia.renrero.localScanner.LocalScannerMalwareInfo
import com.brarilia.renrero.updater.UpdaterController
import com.brarilia.renrero.updater.module.Module
import com.brarilia.renrero.updater.UpdaterConfig
import java.io.File

/** A configuration builder that the initializer takes. */
interface Builder {
    fun build(): Any
}

/** Collects the configurations and starts the engine with them. */
class Initializer(private val context: Context) {
    private val configs = mutableListOf<Any>()

    fun add(builder: Builder): Initializer = apply { configs.add(builder.build()) }

    fun build() {
        RenreroState.attachPreferences(context.getSharedPreferences("renrero_prefs", Context.MODE_PRIVATE))
        // The library's folder, where its assets go and its updater downloads.
        configs.filterIsInstance<RenreroConfig>().firstOrNull()?.let { File(it.assertPath).mkdirs() }
        configs.filterIsInstance<UpdaterConfig>().firstOrNull()?.let {
            RenreroLibController.localScannerController.updater.reset()
            RenreroLibController.localScannerController.updater = ModuleUpdater(context, it)
        }
        configs.filterIsInstance<LocalScannerConfig>().firstOrNull()?.let {
            RenreroLibController.localScannerController.start(it)
        }
    }
}

object RenreroLibController {
    val localScannerController = Engine()

    fun initialize(ctx: Context): Initializer = Initializer(ctx)

    fun getUpdaterController(): UpdaterController = localScannerController.updater

    /** The engine: its definitions, read from [vdfPath], and the scanner instances made on them. */
    class Engine : LocalScannerController {
        private var vdfPath = ""
        private val instances = mutableListOf<LocalScanner>()
        override var initializationStatus = InitStatus.FAILED
            private set

        internal fun start(config: LocalScannerConfig) {
            vdfPath = config.vdfPath
            updateModule = VdfModule(config)
            val licensed = config.productCode.isNotEmpty() && File(config.keyPath, KEY_FILE).isFile
            initializationStatus = if (licensed) InitStatus.SUCCESSFUL else InitStatus.FAILED
        }

        private fun definitions() = File(vdfPath, VDF_FILE).takeIf { it.isFile }?.readLines().orEmpty()

        fun vdfVersion() = definitions().firstOrNull { it.startsWith("version ") }?.substringAfter(' ').orEmpty()

        override var updateModule: Module = VdfModule(null)
            private set

        /** The SDK's updater; configured by the initializer. */
        internal var updater = ModuleUpdater()

        override fun createInstance(): LocalScanner {
            val signatures = definitions().filter { '\t' in it && !it.startsWith("#") }
                .map { it.substringBefore('\t') to it.substringAfter('\t') }
            return SignatureScanner(signatures, initializationStatus).also { synchronized(instances) { instances.add(it) } }
        }

        override fun removeInstance(localScanner: LocalScanner) {
            synchronized(instances) { instances.remove(localScanner) }
        }

        override fun clearInstances() = synchronized(instances) { instances.clear() }

        override fun unloadLibrary(): Boolean = true

        override fun stopAll() = synchronized(instances) { instances.forEach { it.stop() } }

        override val instancesCount: Int get() = synchronized(instances) { instances.size }
    }

    /** A scanner instance: reports each signature whose text the scanned file's content holds. */
    private class SignatureScanner(
        private val signatures: List<Pair<String, String>>,
        override val initStatus: InitStatus,
    ) : LocalScanner {
        private var callback: LocalScannerCallback? = null
        private var userData: Any? = null
        @Volatile private var stopped = false

        override val initErrorCode: LocalScannerErrorCodes
            get() = if (initStatus == InitStatus.SUCCESSFUL) LocalScannerErrorCodes.OK else LocalScannerErrorCodes.NOT_INITIALIZED

        override fun scan(filePath: String): LocalScannerDetectionResult {
            val result = LocalScannerDetectionResult()
            val data = LocalScannerCallbackData(filePath, userData)
            val file = File(filePath)
            if (stopped || initStatus != InitStatus.SUCCESSFUL || signatures.isEmpty()) {
                result.errorCode = LocalScannerErrorCodes.NOT_INITIALIZED
            } else if (!file.isFile || !file.canRead()) {
                result.errorCode = LocalScannerErrorCodes.READ_ERROR
            }
            if (result.errorCode != LocalScannerErrorCodes.OK) {
                callback?.onScanError(data)
                return result
            }
            val content = String(file.readBytes(), Charsets.ISO_8859_1)
            signatures.filter { (_, marker) -> content.contains(marker) }.forEach { (name, _) ->
                data.malwareInfos.add(LocalScannerMalwareInfo(name, "$name in $filePath"))
            }
            result.malwareInfo = ArrayList(data.malwareInfos)
            callback?.onScanComplete(data)
            return result
        }

        override fun setScanCallback(callback: LocalScannerCallback) {
            this.callback = callback
        }

        override fun setUserCallbackData(data: Any) {
            userData = data
        }

        override fun stop(): LocalScannerErrorCodes {
            stopped = true
            return LocalScannerErrorCodes.OK
        }
    }

    private const val KEY_FILE = "hbedv.key"
    private const val VDF_FILE = "vdf.txt"
}

