/*
 * Ties the avkccert.db whitelist into the updater's module lifecycle. beforeUpdate takes the
 * current AVKCCert from the controller, and beforeDownload records where each remote file lands in
 * the install directory. afterDownload reloads the new database as validation, and afterUpdate
 * either drops the .bak copies of those files or restores them and reloads. afterDownload and the
 * failure branch of afterUpdate dereference certificate with !!, so beforeUpdate must run first;
 * every hook returns ERROR_BAD_CONFIGURATION or does nothing when config is null.
 */
package lantenor.whitelist

import com.brarilia.renrero.internal.RenreroLibControllerInternal
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.plugins.AVKCCert
import com.brarilia.renrero.plugins.AVKCCertConfig
import com.brarilia.renrero.plugins.AVKCCertController
import com.brarilia.renrero.updater.UpdaterResult
import com.brarilia.renrero.updater.UpdaterResult.DONE
import com.brarilia.renrero.updater.UpdaterResult.ERROR_BAD_CONFIGURATION
import com.brarilia.renrero.updater.module.FileEntry
import com.brarilia.renrero.updater.module.Module
import app.assets.FileUtils
import java.io.File

internal class LanteNorModule(private val config: AVKCCertConfig?) : Module {
    private var certificate: AVKCCert? = null
    /**
     * Target files of the current download, rebuilt on each beforeDownload.
     */
    private val backupFiles = arrayListOf<File>()

    override val moduleName: String
        get() = AVKCCertController::class.java.simpleName

    override val remoteModuleName: String
        get() = "avkccert-common-int"

    override fun installPath(): String {
        return config?.whitelistPath ?: ""
    }

    override fun beforeUpdate(): UpdaterResult {
        return if (config != null) {
            certificate = RenreroLibControllerInternal.getAVKCCertController().aVKCCert
            DONE
        } else {
            ERROR_BAD_CONFIGURATION
        }
    }

    override fun beforeDownload(remoteFiles: List<FileEntry>): UpdaterResult {
        if (config != null) {
            backupFiles.clear()

            remoteFiles.forEach {
                // Only the last path segment is kept, so a remote name such as lists/avkccert.db
                // maps to avkccert.db in the install directory.
                backupFiles.add(File(installPath(), it.name.substringAfterLast("/")))
            }

            return DONE
        } else {
            return ERROR_BAD_CONFIGURATION
        }
    }

    override fun afterDownload(): UpdaterResult {
        return if (config != null) {
            // A database that fails to load turns the whole update into ERROR_VALIDATION, which
            // afterUpdate then handles in its revert branch.
            if (!certificate!!.tryLoadWhiteList(File(installPath(), "avkccert.db").absolutePath)) {
                return UpdaterResult.ERROR_VALIDATION
            }
            DONE
        } else {
            ERROR_BAD_CONFIGURATION
        }
    }

    override fun afterUpdate(result: UpdaterResult) {
        if(config != null) {
            if (result == UpdaterResult.UP_TO_DATE) {
                // Nothing to do
            } else if (result == DONE) {
                backupFiles.forEach {
                    FileUtils.deleteQuietly(File(it.absolutePath + ".bak"))
                }
                // cleanup also removes the database's .tmp file, which the loop above does not
                // cover.
                cleanup()
            } else {
                NLOKLog.w("MavAVKCCert", "Update failed, reverting back changed files")
                backupFiles.forEach {
                    val bakFile = File(it.absolutePath + ".bak")

                    // Files without a backup are left as downloaded.
                    if (bakFile.exists()) {
                        FileUtils.deleteQuietly(it)

                        if (!bakFile.renameTo(it)) {
                            NLOKLog.w("MavAVKCCert", "Failed to remove extension .bak from ${it.absolutePath}")
                        }
                    }
                }
                // Reloads the restored database so the in-memory list matches the files on disk;
                // the result is ignored.
                certificate!!.tryLoadWhiteList(File(installPath(), "avkccert.db").absolutePath)
            }
        }
    }

    override fun tryRecover() {
        if (config != null) {
            // Only the database backup is recovered here, not the other files recorded in
            // backupFiles.
            val bakFile = File(installPath(), "avkccert.db.bak")

            if (bakFile.exists()) {
                val rawFile = File(installPath(), "avkccert.db")
                if (!bakFile.renameTo(rawFile)) {
                    NLOKLog.e("MavAVKCCert",
                        "Failed to recover ${rawFile.name}. Run Updater to fix '$moduleName' module")
                }
            }
        }
    }

    override fun cleanup() {
        if (config != null) {
            // listFiles returns null for a missing directory, in which case nothing is deleted.
            val files = File(installPath()).listFiles()
            files?.forEach {
                if (it.name == "avkccert.db.bak" || it.name == "avkccert.db.tmp") {
                    FileUtils.deleteQuietly(it)
                }
            }
        }
    }

    override fun toString(): String {
        return moduleName
    }
}
