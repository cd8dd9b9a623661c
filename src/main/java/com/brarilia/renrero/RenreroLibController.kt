package com.brarilia.renrero

import android.content.Context
import com.brarilia.renrero.internal.RenreroLibControllerInternal
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.localScanner.LocalScannerController
import com.brarilia.renrero.plugins.AVKCCertController
import com.brarilia.renrero.solteZo.SolteZoController
import com.brarilia.renrero.updater.UpdaterController
import app.init.RenreroInitializer
import app.init.RenreroState
import logging.LogCallback

/**
 * Class providing access to Renrero SDK objects.
 * 
 */
object RenreroLibController {

    /**
     * Initializes the library.
     * Gives access to the configuration builder.
     * It has to be called once when starting the application and before using any of the other methods. 
     * 
     * @param ctx Any context, like [Activity], [Fragment] or [Service].
     * @return the [Initializer] holding the configuration.
     */
    fun initialize(ctx: Context): com.brarilia.renrero.Initializer = RenreroInitializer(ctx)

    /** Gives access to the updater controller. */
    fun getUpdaterController(): UpdaterController = RenreroLibControllerInternal.getUpdaterController()

    /** Gives access to the protection cloud controller. */
    val solteZoController: SolteZoController get() = RenreroLibControllerInternal.getSolteZoController()

    /** Gives access to the AVKCCert controller. */
    fun getAvkccertController(): AVKCCertController = RenreroLibControllerInternal.getAVKCCertController()

    /** Gives access to the local scanner controller. */
    val localScannerController: LocalScannerController get() = RenreroLibControllerInternal.getLocalScannerController()

    /** Gives access to the version of the release for the underlying engine. */
    fun getProductVersion(): String = RenreroState.sdkVersion

    /**
     * Set verbosity level for the logger.
     * @param verbosity the log level.
     * @param delegate if set, this [LogCallback] callback receives the logged lines.
     * */
    fun setVerbosity(verbosity: Int, delegate: LogCallback? = null) {
        // Level and callback are set in two separate calls, so a line logged between them may use
        // the new level with the old callback.
        with(NLOKLog) {
            // verbosity is passed on as given, with no range check here.
            level = verbosity
            // delegate defaults to null, so a call giving only a level still hands null to
            // setLogCallback.
            logCallback = delegate
        }
    }

    /** 
     * Updates local cache of the SDK for the given application package.
     * @param context of the application to update the app's local cache.
     * @param packageName of the affected application.
     * @param action the change that happened to the application.
     */
    fun updateLocalCache(context: Context, packageName: String, action: String) {
        // packageName and action are forwarded unchanged, with no checks at this level.
        RenreroLibControllerInternal.updateLocalCache(context, packageName, action)
    }
}
