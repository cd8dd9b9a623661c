/*
 * Runs module updates and remote version lookups for UpdaterController, using an Updater worker
 * and a config shared through RenreroState. The config constructor stores the config, builds the
 * worker and marks the controller as initialized. Before that, and after resetConfiguration, the
 * update and abort methods return failure results early. updateAllComponents updates the module of
 * each registered callback, checking between modules for the cancelled flag that attemptToAbort
 * sets. fetchRemoteVersion downloads module info from each configured server and reports the
 * vdfVersion that ModuleInfoParser finds.
 */
package app.update.net

import android.content.Context
import app.assets.FileUtils
import app.init.RenreroState
import app.updater.UpdateService
import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.updater.AbortResult
import com.brarilia.renrero.updater.ResultOf
import com.brarilia.renrero.updater.UpdaterConfig
import com.brarilia.renrero.updater.UpdaterController
import com.brarilia.renrero.updater.UpdaterResult
import com.brarilia.renrero.updater.UpdaterResultOf
import com.brarilia.renrero.updater.module.Module
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * Controller to be used for module updates.
 */
internal class ModuleUpdater() : UpdaterController {
    @Volatile
    private var cancelled = false
    private var worker: Updater? = null
    private var status: InitStatus = InitStatus.FAILED

    /**
     * A null context or config leaves worker null and status FAILED, which the update and abort
     * methods check before touching worker.
     */
    internal constructor(context: Context?, config: UpdaterConfig?): this() {
        if (context == null || config == null) {
            status = InitStatus.FAILED
            return
        }

        RenreroState.updaterConfig = config
        worker = Updater(config)
        status = InitStatus.SUCCESSFUL
    }

    override fun getInitializationStatus(): InitStatus {
            return this.status
        }

    override fun attemptToAbort(): AbortResult {
        if (this.status == InitStatus.FAILED) return AbortResult.ABORT_FAILED

        cancelled = true
        return worker!!.abort()
    }

    override fun getRemoteVersion(module: Module): ResultOf<String?> {
        return fetchRemoteVersion(module)
    }

    override fun getRemoteVersionForModule(module: Module): UpdaterResultOf {
        return when (val result = fetchRemoteVersion(module)) {
            is ResultOf.Failure -> UpdaterResultOf.Failure(ErrorMapper.map(result.throwable))
            is ResultOf.Success<*> -> UpdaterResultOf.Success(result.value as String)
        }
    }

    override fun updateAllComponents(): Map<String, UpdaterResult> {
        if (this.status == InitStatus.FAILED) return HashMap()

        val result = HashMap<String, UpdaterResult>()

        // cancelled is cleared first so an earlier abort does not block this run; an abort during
        // the loop skips the remaining modules, leaving them out of the map.
        cancelled = false
        RenreroState.callbacks.forEach {
            if (!cancelled) {
                // Each callback must be a ModuleCallback or the cast throws. Results are keyed by
                // module name, so a repeated name keeps only the last result.
                val cb: ModuleCallback = it as ModuleCallback
                val module: Module = cb.updateModule
                val moduleName: String = module.moduleName

                result[moduleName] = worker!!.update(module)
            }
        }

        return result
    }

    override fun updateComponent(module: Module): UpdaterResult {
        if (this.status == InitStatus.FAILED) return UpdaterResult.ERROR_INITIALIZATION_REQUIRED

        cancelled = false
        return worker!!.update(module)
    }

    fun resetConfiguration(force: Boolean = false) {
        // Marks the controller uninitialized and clears the shared config, so later
        // fetchRemoteVersion calls fail with "No Update Server Configuration".
        this.status = InitStatus.FAILED
        worker?.cancel()
        worker = null
        RenreroState.updaterConfig = null
    }

    private fun fetchRemoteVersion(module: Module): ResultOf<String> {
        val config = RenreroState.updaterConfig
        val updateServers = config?.updateServers

        val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        var result = ""
        var error: Throwable? = null
        // Example: downloadPath "/dl/" and remoteModuleName "core" give "/dl/core.info.tmp", and
        // the file is requested as core.info.gz under address + "/idx/".
        val destinationPath = RenreroState.updaterConfig?.downloadPath + module.remoteModuleName + ".info.tmp"

        if (updateServers == null) {
            return ResultOf.Failure(
                "No Update Server Configuration", Throwable("No Update Server Configuration")
            )
        }

        // Every server is tried. If one server's download or parse throws, error records the
        // throwable and result keeps the value an earlier server set.
        for (updateServer in updateServers) {
            try {
                // runBlocking holds the caller until the download finishes; an exception from the
                // async block resurfaces at await and is caught below.
                runBlocking {
                    // Move the execution to an async coroutine
                    val deferred = coroutineScope.async {
                        // Download the module info file
                        val service = UpdateService.create(updateServer.address + "/idx/")
                        val name = module.remoteModuleName + ".info.gz"
                        service.download(name).use { responseBody ->
                            FileUtils.writeText(
                                destinationPath, responseBody.string()
                            )
                        }
                    }

                    // Wait for result
                    result = ModuleInfoParser.parseFile(deferred.await()).vdfVersion

                    if (result.isEmpty()) {
                        error = Throwable("Error downloading")
                    }
                }
            } catch (e: Throwable) {
                error = e
            }
        }

        // Failure is returned whenever result is empty after the loop, carrying the last recorded
        // error or a generic one.
        if (result.isEmpty()) {
            return ResultOf.Failure("Error downloading", error ?: Throwable("Error downloading"))
        }

        return ResultOf.Success(result)
    }
}
