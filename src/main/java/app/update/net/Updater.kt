/*
 * Runs a blocking update of one module against a list of servers. After checking config, prefs and
 * the download folder, it tries each server in turn: it fetches a gzipped info file, keeps the
 * entries whose installed copies have different hashes, and downloads each one to a .tmp file that
 * must pass hash, size and signature checks before it is renamed over the installed file. update()
 * blocks in runBlocking while coroutines on an IO scope do the work, and they share result,
 * infoDeferred and downloadJob with abort(). UpdateState gates the CHECKING, DOWNLOADING and DONE
 * steps so that a stop ends later steps. A rollback flag in SharedPreferences is set before any
 * file is written, and recover() reads it on a later start.
 */
package app.update.net

import android.content.SharedPreferences
import app.assets.FileUtils
import app.errors.ContentValidationException
import app.init.RenreroState
import app.updater.UpdateService
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.updater.AbortResult
import com.brarilia.renrero.updater.UpdaterConfig
import com.brarilia.renrero.updater.UpdaterResult
import com.brarilia.renrero.updater.internal.SecurityCheck
import com.brarilia.renrero.updater.module.FileEntry
import com.brarilia.renrero.updater.module.Module
import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okio.HashingSource
import okio.buffer
import okio.sink

/** Central update-orchestration logic. */
class Updater(val config: UpdaterConfig?) {

    /**
     * Kept in a field so abort() can cancel the info request while it is still in flight.
     */
    private var infoDeferred: Deferred<String?>? = null
    private var downloadJob: Job? = null
    /**
     * Shared outcome: the coroutines on IO threads write it and update() reads it after each join.
     * The value it holds when the server loop ends decides what update() returns.
     */
    private var result: UpdaterResult = UpdaterResult.UP_TO_DATE

    private val state = UpdateState()
    /**
     * With a SupervisorJob, a failed child job does not cancel the scope, so the same scope can
     * serve the next server attempt.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Stops the ongoing update operation as soon as possible.
     */
    fun abort(): AbortResult {
        NLOKLog.d(TAG, "Sending attempt stop command")

        // The stop is recorded first so every state.isCancelled check in running jobs sees it, and
        // then the jobs themselves are cancelled.
        val attempt = state.stop()
        // Cancelling the deferred makes await() in infoJob throw CancellationException, which sets
        // result to ERROR_USER_ABORT.
        infoDeferred.takeIf { it?.isActive == true }?.cancel(CancellationException("On user demand"))
        downloadJob.takeIf { it?.isActive == true }?.cancel(CancellationException("On user demand"))

        return attempt
    }

    /**
     * A blocking [module]s update function.
     */
    fun update(module: Module): UpdaterResult {
        // check for invalid configuration
        if (config == null) return UpdaterResult.ERROR_BAD_CONFIGURATION
        // The prefs are needed for the rollback flag written before files are replaced.
        val prefs = RenreroState.prefs ?: run {
            NLOKLog.e(TAG, "SharedPreferences is null. Aborting update.")
            return UpdaterResult.ERROR_BAD_CONFIGURATION
        }

        // reset state
        infoDeferred = null
        // The handles and state from an earlier call on this instance are cleared so abort() only
        // touches this run.
        downloadJob = null
        state.reset()

        // can start checking
        if (!state.enter(UpdateState.UpdateStep.CHECKING)) {
            // Reached when a stop arrives between reset() and entering CHECKING.
            return UpdaterResult.ERROR_USER_ABORT
        }

        // check current path is valid and has write permission
        val downloadDir = File(config.downloadPath)
        // mkdirs() runs only when the folder is missing, and a failure to create it counts as a
        // configuration error.
        if (!downloadDir.exists() && !downloadDir.mkdirs()) {
            NLOKLog.e(TAG, "Could not prepare download path ${config.downloadPath}")
            return UpdaterResult.ERROR_BAD_CONFIGURATION
        }

        // check backup servers have been set
        var updateServers = config.updateServers
        if (updateServers.isEmpty()) {
            NLOKLog.e(TAG, "No update servers set")
            return UpdaterResult.ERROR_BAD_CONFIGURATION
        }
        // shuffled() returns a new list, so only the order in which servers are tried changes.
        if (config.randomizeUpdateServerList) {
            updateServers = updateServers.shuffled()
        }

        // check before update
        result = module.beforeUpdate()
        // This early return, like those above it, skips module.afterUpdate().
        if (result != UpdaterResult.DONE) {
            // stop update
            return result
        }

        // start http requests and file writes
        if (!state.enter(UpdateState.UpdateStep.DOWNLOADING)) {
            return UpdaterResult.ERROR_USER_ABORT
        }

        // Servers are tried in order. After each attempt the check at the loop's end moves on only
        // for ERROR_DOWNLOAD, so if server A fails with ERROR_DOWNLOAD and B reports UP_TO_DATE,
        // the loop stops after B.
        for (updateServer in updateServers) {
            // runBlocking holds the calling thread until both jobs below finish.
            // return@runBlocking ends only this server's attempt.
            runBlocking {
                // check if already aborted
                if (state.isCancelled) {
                    return@runBlocking
                }

                // get update info
                // NOTE: beware of exceptions in the following jobs
                infoDeferred = scope.async(Dispatchers.IO) {
                    // Any failure is turned into result through resolveError, and the empty string
                    // returned makes infoJob skip all further work.
                    return@async try {
                        // only execute when the update has not been stopped already.
                        if (state.isCancelled) return@async ""
                        // The info file is fetched from the server's /idx/ path, while file bodies
                        // are fetched from the server root.
                        val service = UpdateService.create("${updateServer.address}/idx/")
                        service.download("${module.remoteModuleName}.info.gz").use { it.string() }
                    } catch (t: Throwable) {
                        result = resolveError(t)
                        NLOKLog.e(TAG, "Get info error: $result")
                        return@async ""
                    }
                }

                // Written inside infoJob and read by downloadJob. The join() below orders the
                // write before the read.
                var toDownloadFiles: List<FileEntry>? = null

                // determine what files to download
                val infoJob = scope.launch(Dispatchers.IO) {
                    // await() throws CancellationException when abort() cancelled the deferred.
                    val info: String? = try {
                        infoDeferred?.await()
                    } catch (e: CancellationException) {
                        NLOKLog.w(TAG, "infoJob was cancelled: ${e.message}")
                        result = UpdaterResult.ERROR_USER_ABORT
                        return@launch
                    }

                    // usually the case when the first job was stopped via abort()
                    if (info.isNullOrEmpty() || state.isCancelled) return@launch

                    try {
                        // The path is built by plain concatenation, so downloadPath must end with
                        // a separator. The .info.tmp copy becomes the .info file only after a
                        // successful run.
                        val infoFile = FileUtils.writeText(
                            path = config.downloadPath + "${module.remoteModuleName}.info.tmp",
                            content = info
                        )
                        val netFiles = ModuleInfoParser.parseFile(infoFile).files
                        // Keeps only the entries whose installed copy does not match the listed
                        // checksum.
                        toDownloadFiles = findChangedFiles(netFiles, module.installPath())
                        // When nothing differs, leftover .bak/.tmp files are removed and
                        // UP_TO_DATE ends this attempt. The loop then breaks because the result is
                        // not ERROR_DOWNLOAD.
                        if (toDownloadFiles.isNullOrEmpty()) {
                            deleteStaleFiles(config)
                            result = UpdaterResult.UP_TO_DATE
                            return@launch
                        }
                        // The module can refuse the download. Any result other than DONE stops the
                        // flow at the check after join().
                        result = module.beforeDownload(toDownloadFiles!!)
                        if (result != UpdaterResult.DONE) {
                            NLOKLog.e(TAG, "Conditions for downloading ${module.remoteModuleName} where not met. Error $result")
                            return@launch
                        }
                    } catch (t: Throwable) {
                        result = resolveError(t)
                        NLOKLog.e(TAG, "Check Info Error: $result")
                    }
                }
                infoJob.join()

                // stop flow if errors
                if (result != UpdaterResult.DONE) return@runBlocking
                // result is DONE here only when both beforeUpdate() and beforeDownload() returned
                // DONE and no error was mapped since.
                if (state.isCancelled) return@runBlocking

                // start file writing
                prefs.edit().putBoolean(PREF_UPDATER_ROLLBACK_AVAILABLE, true).commit()
                // Stored so abort() can cancel the file loop.
                downloadJob = scope.launch {
                    try {
                        // Files are handled one at a time. A throw stops the rest and leaves files
                        // already renamed in place.
                        toDownloadFiles?.forEach { netEntry ->
                            // check for stop requests
                            if (state.isCancelled) return@launch

                            // Only the last path segment is used, so every file lands directly in
                            // installPath.
                            val filename = netEntry.name.substringAfterLast("/")
                            // back up the existing file if it exists
                            val dstFilename = module.installPath() + filename
                            // When no installed file exists yet, renameTo just returns false and
                            // the download goes on.
                            File(dstFilename).renameTo(File("$dstFilename.bak"))

                            val dst = File(module.installPath() + filename)
                            val tmp = File(module.installPath() + filename + ".tmp")

                            NLOKLog.d(TAG, "Download ${netEntry.name} ${netEntry.fileSize} - ${netEntry.zipSize}")

                            val service = UpdateService.create(updateServer.address)
                            val httpBody = service.download("${netEntry.name}.gz")
                            httpBody.use {
                                val httpSource = httpBody.source()
                                // SHA-256 is preferred when both checksums are present. An entry
                                // with neither is rejected before anything is written.
                                val hashingSource = when {
                                    netEntry.fileSha256.isNotEmpty() -> HashingSource.sha256(httpSource)
                                    netEntry.fileMd5.isNotEmpty() -> HashingSource.md5(httpSource)
                                    else -> {
                                        NLOKLog.e(TAG, "Content validation failed. ${netEntry.name} has no validation checksum")
                                        throw ContentValidationException("Content validation failed. ${netEntry.name} has no validation checksum")
                                    }
                                }
                                // Bytes are hashed as they stream into the temp file, so the
                                // digest is read only after the full write.
                                tmp.sink().buffer().use { sink ->
                                    sink.writeAll(hashingSource)
                                }

                                val hash = hashingSource.hash.hex()
                                val hashValid = when {
                                    netEntry.fileSha256.isNotEmpty() -> hash.equals(netEntry.fileSha256, true)
                                    netEntry.fileMd5.isNotEmpty() -> hash.equals(netEntry.fileMd5, true)
                                    else -> false
                                }
                                hashingSource.close()
                                // Both the checksum and the size must match. For example, a
                                // fileSize of 2048 with a 2047-byte temp file fails.
                                if (!hashValid ||
                                    tmp.length() != netEntry.fileSize) {
                                    NLOKLog.e(TAG, "Content validation failed. ${tmp.name} failed hash or size validation")
                                    throw ContentValidationException("Content validation failed. ${tmp.name} failed hash or size validation")
                                }
                                // A third check on the file, done by SecurityCheck before it is
                                // put in place.
                                if (!SecurityCheck.checkIntegrity(tmp.absolutePath)) {
                                    NLOKLog.e(TAG, "Content validation failed. ${tmp.name} failed signature check")
                                    throw ContentValidationException("Content validation failed. ${tmp.name} failed signature check")
                                }

                                val leftSizeKb = (tmp.length() / 1024.0f)
                                NLOKLog.d(TAG, "Downloaded successfully %.2fKB".format(leftSizeKb))

                                // The validated temp file replaces the installed name. A failed
                                // rename throws an IOException, which resolveError maps.
                                val renamed = tmp.renameTo(dst)
                                if (!renamed) {
                                    NLOKLog.e(TAG, "I/O error: Failed to rename file '${tmp.name}' to '${dst.name}'")
                                    throw IOException()
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        // resolveError keeps ERROR_USER_ABORT if abort() already set it, so a
                        // cancellation is not reported as a network error.
                        result = resolveError(t)
                        NLOKLog.e(TAG, "Updater Error: $result")
                    }
                }
                downloadJob?.join()
            }
            // The next server is tried only after a download error, and only when no stop was
            // requested.
            if (result != UpdaterResult.ERROR_DOWNLOAD || state.isCancelled) break
        }

        // ensure last update stage is done before proceeding to validation
        if (!state.enter(UpdateState.UpdateStep.DONE)) {
            // A stop that arrives after the last download still turns the run into
            // ERROR_USER_ABORT, which skips afterDownload().
            NLOKLog.w(TAG, "Update stopped. No need to continue validation.")
            result = UpdaterResult.ERROR_USER_ABORT
        }

        if (result == UpdaterResult.DONE) {
            // The stored info file is replaced only after every file passed validation.
            File("${config.downloadPath}${module.remoteModuleName}.info.tmp")
                .renameTo(File("${config.downloadPath}${module.remoteModuleName}.info"))

            // send success or fail notifications
            result = module.afterDownload()
            if (result != UpdaterResult.DONE) {
                NLOKLog.e(TAG, "Failed to apply changes for $module. Error: $result")
            } else {
                prefs.edit().remove(PREF_UPDATER_ROLLBACK_AVAILABLE).apply()
                NLOKLog.i(TAG, "Update successful for ${module.moduleName}")
            }
        }

        // Every path that got past the early returns reaches this call, with success or failure
        // alike.
        module.afterUpdate(result)

        // reset update data
        prefs.edit().remove(PREF_UPDATER_ROLLBACK_AVAILABLE).apply()

        return result
    }

    /**
     * Cancels any ongoing operations.
     */
    fun cancel() {
        // Cancelling the scope is final. Jobs started in it afterwards are cancelled at once.
        scope.cancel()
    }

    /**
     * Maps an exception to a result code, except that a user abort already recorded is kept.
     */
    private fun resolveError(t: Throwable): UpdaterResult {
        if (result == UpdaterResult.ERROR_USER_ABORT) {
            return UpdaterResult.ERROR_USER_ABORT
        }
        return ErrorMapper.map(t)
    }

    /**
     * Returns the entries to download. An entry with no checksum is always kept, and it later
     * fails validation in the download loop.
     */
    private fun findChangedFiles(netFiles: List<FileEntry>, installPath: String): List<FileEntry> {
        return netFiles.filter { netEntry ->
            val filename = netEntry.name.substringAfterLast("/")
            val hashesValid = when {
                netEntry.fileSha256.isNotEmpty() -> {
                    val sha256 = FileUtils.fileDigestHex(File(installPath, filename), "SHA-256")
                    sha256.equals(netEntry.fileSha256, true)
                }
                netEntry.fileMd5.isNotEmpty() -> {
                    val md5 = FileUtils.fileDigestHex(File(installPath, filename), "MD5")
                    md5.equals(netEntry.fileMd5, true)
                }
                else -> false
            }
            // Invert since we want to keep entries that aren't valid
            !hashesValid
        }
    }

    companion object {
        private const val TAG = "MavUpdater"
        /**
         * Key of the flag that marks files as being replaced.
         */
        private const val PREF_UPDATER_ROLLBACK_AVAILABLE = "UpdaterRollbackAvailable"

        /** Recovers modules from a broken update and removes leftover .bak and .tmp files. */
        fun recover(prefs: SharedPreferences, modules: LinkedList<Module?>) {
            // Without the flag, the last update either completed or never replaced files, so there
            // is nothing to do.
            val rollbackAvailable = prefs.getBoolean(PREF_UPDATER_ROLLBACK_AVAILABLE, false)
            if (!rollbackAvailable) {
                return
            }
            NLOKLog.i(TAG, "Recovering from broken update")
            // Every module gets tryRecover() before any gets cleanup(). Null entries are skipped.
            modules.forEach { module -> module?.tryRecover() }
            modules.forEach { module -> module?.cleanup() }
            // Stale files are removed only when a config has been stored in RenreroState.
            RenreroState.updaterConfig?.let { config ->
                deleteStaleFiles(config)
            }
            // The flag is cleared so recovery runs once per broken update.
            prefs.edit().remove(PREF_UPDATER_ROLLBACK_AVAILABLE).apply()
            NLOKLog.i(TAG, "Finished recovery")
        }

        /**
         * Deletes .bak and .tmp entries at the top level of downloadPath only. When the folder is
         * missing, list() returns null and nothing happens.
         */
        private fun deleteStaleFiles(config: UpdaterConfig) {
            File(config.downloadPath).list()?.filter {
                it.endsWith(".bak") || it.endsWith(".tmp")
            }?.forEach {
                FileUtils.deleteQuietly(File(config.downloadPath, it))
            }
        }
    }
}
