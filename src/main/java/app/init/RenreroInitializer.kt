/*
 * Collects configuration objects and plugin pairs through chained add and attachPlugin calls;
 * nothing reaches the library until build runs. Build initializes any RenreroConfig first, with a
 * default as fallback, and stops early if RenreroState.configSet is still false. It then sets log
 * verbosity, makes sure RenreroState holds a PackageRepository, creates a controller for each
 * other config by its type, attaches plugins by controller simple name, and requests a recovery
 * check last.
 */
package app.init

import android.content.Context
import com.brarilia.renrero.Builder
import com.brarilia.renrero.Initializer
import com.brarilia.renrero.RenreroConfig
import com.brarilia.renrero.RenreroLibController
import com.brarilia.renrero.internal.RenreroLibControllerInternal
import com.brarilia.renrero.internal.db.PackageRepository
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.localScanner.LocalScannerConfig
import com.brarilia.renrero.localScanner.LocalScannerController
import com.brarilia.renrero.localScanner.internal.LocalScannerControllerImpl
import com.brarilia.renrero.plugins.AVKCCertConfig
import com.brarilia.renrero.solteZo.SolteZoConfig
import com.brarilia.renrero.solteZo.SolteZoController
import com.brarilia.renrero.updater.UpdaterConfig
import ralvorio.SolteZoControllerImpl

internal class RenreroInitializer(ctx: Context):Initializer {
    /**
     * Holds built config objects typed as Any so one list keeps every kind; build dispatches on
     * their runtime type in insertion order.
     */
    private val builders = arrayListOf<Any>()
    /**
     * Each pair is (target controller simple name, plugin name); duplicates are kept and each is
     * applied.
     */
    private val pluginPairs = arrayListOf<Pair<String, String>>()
    private val context:Context = ctx

    companion object {
        private const val TAG_INITIALIZER = "MavInitializer"
    }

    override fun add(builder: Builder): Initializer {
        // Stores the result of builder.build() rather than the builder; returning this allows
        // chaining.
        builders.add(builder.build())

        return this
    }

    override fun attachPlugin(targetCtrlName: String, pluginCtrlName: String): Initializer {
        pluginPairs.add(Pair(targetCtrlName, pluginCtrlName))
        return this
    }

    override fun build() {
        // RenreroConfig has to be initialized before the other configurations
        builders.filterIsInstance<RenreroConfig>().forEach { config ->
            RenreroLibControllerInternal.initializeLib(context, config)
        }

        // If no added RenreroConfig set configSet, the default one is tried. If that fails too,
        // build returns before any controller or database is set up.
        if (!RenreroState.configSet) {
            NLOKLog.i(TAG_INITIALIZER, "No configuration was set for RenreroConfig. Using the default one")
            RenreroLibControllerInternal.initializeLib(context , RenreroConfig.Builder(context).build() as RenreroConfig)
            if (!RenreroState.configSet) {
                NLOKLog.e(TAG_INITIALIZER, "Failed to initialize RenreroLib. Aborting the initialization process")
                return
            }
        }

        RenreroLibController.setVerbosity(NLOKLog.level, NLOKLog.logCallback)
        // An existing repository in RenreroState is reused, so a repeated build does not create a
        // second PackageRepository.
        var db = RenreroState.database
        if (db == null) {
            db = PackageRepository(context)
            RenreroState.database = db
        }
        // Types with no branch are logged and skipped instead of failing the build.
        builders.forEach { builder ->
            when(builder) {
                is RenreroConfig -> {
                    // already initialized above
                }
                is LocalScannerConfig -> {
                    RenreroLibControllerInternal.getLocalScannerController(builder)
                }
                is SolteZoConfig -> {
                    RenreroLibControllerInternal.getSolteZoController(context, builder)
                }
                is UpdaterConfig -> {
                    RenreroLibControllerInternal.getUpdaterController(context, builder)
                }
                is AVKCCertConfig -> {
                    RenreroLibControllerInternal.getAVKCCertController(context, builder)
                }
                else -> {
                    NLOKLog.e(TAG_INITIALIZER, "Unknown configuration '${builder.javaClass.name}'. Ignored")
                }
            }
        }

        // Runs after the controller loop, so controllers for added configs are created before
        // plugins attach. Matching is exact on simple names: attachPlugin("SolteZoController", p)
        // reaches the first branch, while a fully qualified name falls to else.
        pluginPairs.forEach { pair ->
            when(pair.first) {
                SolteZoController::class.java.simpleName -> {
                    val ctrl = RenreroLibControllerInternal.getSolteZoController() as SolteZoControllerImpl
                    ctrl.attachPlugin(pair.second)
                }
                LocalScannerController::class.java.simpleName -> {
                    val ctrl = RenreroLibControllerInternal.getLocalScannerController() as LocalScannerControllerImpl
                    ctrl.attachPlugin(pair.second)
                }

                else -> {
                    NLOKLog.e(TAG_INITIALIZER, "Unknown target controller name '${pair.first}'. Ignored")
                }
            }
        }
        // Reached only when configuration succeeded, since the early return above skips it.
        RenreroLibControllerInternal.checkIfRecoveryIsRequired()
    }
}
