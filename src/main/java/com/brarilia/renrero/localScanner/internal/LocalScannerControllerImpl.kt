/*
 * Keeps the engine's init result and the live scanner instances behind one lock. The constructor
 * calls the native init once, and createInstance checks that result, applies the attached plugin
 * and records the new scanner. Removal, clearing and stopping work on copies taken under the lock,
 * so destroy and stop run outside it. A scanner gets the plugin only if attachPlugin ran before
 * its createInstance. resetConfiguration destroys every instance and sets the status back to
 * FAILED without calling the engine.
 */
package com.brarilia.renrero.localScanner.internal

import app.scanner.LocalScannerException
import app.vdf.FailedLocalScanner
import app.vdf.VdfModule
import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.internal.RenreroLibControllerInternal
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.localScanner.LocalScanner
import com.brarilia.renrero.localScanner.LocalScannerConfig
import com.brarilia.renrero.localScanner.LocalScannerController
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes
import com.brarilia.renrero.plugins.AVKCCertController
import com.brarilia.renrero.updater.module.Module
import engine.LocalScannerNative

/**
 * Loads the engine with the configuration that the initializer hands in (without one, or without
 * the engine's licence, it stays FAILED) and makes the scanner instances. An instance that the
 * engine cannot make is a [FailedLocalScanner] with the engine's error, and is not counted.
 */
internal class LocalScannerControllerImpl(config: LocalScannerConfig?) : LocalScannerController {
    /**
     * Every method that reads or changes this list does so inside synchronized(instances).
     */
    private val instances = mutableListOf<LocalScannerImpl>()
    private var plugin: AVKCCertController? = null
    /**
     * Starts as NOT_INITIALIZED, so with a null config that code is what FailedLocalScanner
     * reports.
     */
    private var initErrorCode = LocalScannerErrorCodes.NOT_INITIALIZED

    override val updateModule: Module = VdfModule(config)

    override var initializationStatus = InitStatus.FAILED
        private set

    init {
        if (config != null) {
            // Maps the native int result to an error code; only OK moves the status to SUCCESSFUL.
            initErrorCode = LocalScannerErrorCodes.getByValue(LocalScannerNative.init(config))
            if (initErrorCode == LocalScannerErrorCodes.OK) {
                initializationStatus = InitStatus.SUCCESSFUL
            } else {
                NLOKLog.e(TAG, "Unable to initialize the engine: $initErrorCode")
            }
        }
    }

    override fun createInstance(): LocalScanner {
        // After a failed init the engine is not called: the stored code goes back in a
        // FailedLocalScanner, which is never added to the list.
        if (initializationStatus == InitStatus.FAILED) return FailedLocalScanner(initErrorCode)
        return try {
            LocalScannerImpl().also { scanner ->
                plugin?.let { scanner.setPlugin(it) }
                // Added only after the constructor returned, so a constructor that throws
                // LocalScannerException leaves instancesCount unchanged.
                synchronized(instances) { instances.add(scanner) }
            }
        } catch (e: LocalScannerException) {
            NLOKLog.e(TAG, "Unable to create a scanner: ${e.message}")
            FailedLocalScanner(e.errorCode)
        }
    }

    override fun removeInstance(localScanner: LocalScanner) {
        // Destroys only a scanner this controller still holds, and the cast runs only after a
        // successful remove; an unknown or already removed scanner is left alone.
        if (synchronized(instances) { instances.remove(localScanner) }) (localScanner as LocalScannerImpl).destroy()
    }

    override fun clearInstances() {
        // Copies and empties the list under the lock, then destroys the copies outside it; a
        // second call finds nothing left to destroy.
        synchronized(instances) { instances.toList().also { instances.clear() } }.forEach { it.destroy() }
    }

    override fun unloadLibrary(): Boolean {
        // Always returns true; unloading here only destroys the instances.
        clearInstances()
        return true
    }

    override fun stopAll() {
        // Stops a copy of the list, so scanners added during the loop are not stopped.
        synchronized(instances) { instances.toList() }.forEach { it.stop() }
    }

    override val instancesCount: Int
        get() = synchronized(instances) { instances.size }

    /** Attaches the plug-in controller of that name (the certificate whitelist's) to the instances. */
    fun attachPlugin(pluginCtrlName: String) {
        // Compares with the simple class name, so the given name must match AVKCCertController
        // exactly.
        if (pluginCtrlName == AVKCCertController::class.java.simpleName) {
            plugin = RenreroLibControllerInternal.getAVKCCertController()
        } else {
            NLOKLog.e(TAG, "Unknown plugin '$pluginCtrlName'. Ignored")
        }
    }

    fun resetConfiguration(resetPreferences: Boolean = false) {
        clearInstances()
        // Dropped here and not set again until attachPlugin is called; after the reset,
        // createInstance returns FailedLocalScanner with NOT_INITIALIZED.
        plugin = null
        initializationStatus = InitStatus.FAILED
        initErrorCode = LocalScannerErrorCodes.NOT_INITIALIZED
    }

    companion object {
        private const val TAG = "MavLocalScanner"
    }
}
