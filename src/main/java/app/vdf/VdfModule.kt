/*
 * Drives the VDF side of an update. beforeUpdate checks the config, that no scanner instance is
 * alive and the key record, then reads the engine and VDF versions. beforeDownload gathers target
 * files and the highest required engine version. afterDownload reloads the scanner to verify the
 * result and records or clears problem keys. afterUpdate deletes or restores the .bak copies.
 * These steps share updatedFiles, the two version fields, keyChecker and hadNoVdfBeforeUpdate;
 * tryRecover and cleanup act only on file names in the install directory. With a null config, the
 * lifecycle methods return early or return ERROR_BAD_CONFIGURATION.
 */
package app.vdf

import app.assets.FileUtils
import com.brarilia.renrero.RenreroLibController
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.localScanner.LocalScannerConfig
import com.brarilia.renrero.localScanner.LocalScannerController
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes
import com.brarilia.renrero.updater.UpdaterResult
import com.brarilia.renrero.updater.module.FileEntry
import com.brarilia.renrero.updater.module.Module
import com.brarilia.renrero.updater.module.version.VersionFactory
import java.io.File

internal class VdfModule(private val config: LocalScannerConfig?) : Module {
    /**
     * Local targets of the current download, one per remote entry and named after its last path
     * segment. beforeDownload fills this list and afterUpdate reads it.
     */
    private val updatedFiles = ArrayList<File>()
    /**
     * Both version fields stay invalid until readVersions gets past the scanner init check.
     */
    private var engineVersion = VersionFactory.getInvalid()
    private var vdfVersion = VersionFactory.getInvalid()
    /**
     * Created in beforeUpdate and dereferenced with !! in afterDownload, which throws unless an
     * earlier beforeUpdate passed the config and instance-count checks.
     */
    private var keyChecker: LicenseKeyChecker? = null
    private var hadNoVdfBeforeUpdate = false

    override fun toString(): String {
        return moduleName
    }

    // start a scanner to verify the engine loads, then read the engine and vdf versions
    private fun readVersions(): UpdaterResult {
        // The instance is created only to learn whether the engine and VDFs load. On an init
        // error, the mapped code is returned and both version fields keep their previous values.
        // The versions are read from the controller, not from the instance.
        val controller =
            RenreroLibController.localScannerController.createInstance()
        if (controller.initErrorCode != LocalScannerErrorCodes.OK) {
            return toUpdaterResult(controller.initErrorCode)
        }
        engineVersion = VersionFactory.parse(RenreroLibController.localScannerController.engineVersion)
        vdfVersion = VersionFactory.parse(RenreroLibController.localScannerController.vdfVersion)
        RenreroLibController.localScannerController.removeInstance(controller)
        NLOKLog.d(LOG_TAG, "Renrero engine version $engineVersion vdf version $vdfVersion")
        return UpdaterResult.DONE
    }

    // map scanner errors to updater errors
    private fun toUpdaterResult(errorCode: LocalScannerErrorCodes): UpdaterResult =
        when (errorCode) {
            // Codes not listed below fall to ERROR_INTERNAL, so a new LocalScannerErrorCodes value
            // gets a specific result only once it is added to a branch.
            LocalScannerErrorCodes.NOT_INITIALIZED -> UpdaterResult.ERROR_INITIALIZATION_REQUIRED
            LocalScannerErrorCodes.OK -> UpdaterResult.DONE

            // failed because of missing, wrong or invalid keyfile
            LocalScannerErrorCodes.KEY_NO_KEYFILE, LocalScannerErrorCodes.KEY_ACCESS_DENIED,
            LocalScannerErrorCodes.KEY_INVALID_HEADER, LocalScannerErrorCodes.KEY_KEYFILE_VERSION,
            LocalScannerErrorCodes.KEY_NO_LICENSE, LocalScannerErrorCodes.KEY_FILE_INVALID,
            LocalScannerErrorCodes.KEY_RECORD_INVALID, LocalScannerErrorCodes.KEY_EVAL_VERSION,
            LocalScannerErrorCodes.KEY_DEMO_VERSION, LocalScannerErrorCodes.KEY_ILLEGAL_LICENSE,
            LocalScannerErrorCodes.KEY_NO_FUP_LICENSE, LocalScannerErrorCodes.KEY_NO_FUP2_KEYFILE,
            LocalScannerErrorCodes.KEY_EXPIRED, LocalScannerErrorCodes.KEY_READ,
            LocalScannerErrorCodes.LICENSE_RESTRICTION -> UpdaterResult.ERROR_INVALID_LICENSE

            // failed because of missing/wrong/corrupted vdf files
            LocalScannerErrorCodes.VDF_NOT_FOUND, LocalScannerErrorCodes.VDF_READ_ERROR,
            LocalScannerErrorCodes.VDF_CRC_ERROR,
            LocalScannerErrorCodes.VDF_INCONSISTENT_VDF_VERSION -> UpdaterResult.ERROR_INVALID_VDF

            // failed because of missing/wrong/corrupted engine binaries
            LocalScannerErrorCodes.ENGINE_NOT_FOUND, LocalScannerErrorCodes.WRONG_RENRERO,
            LocalScannerErrorCodes.SELFCHK_PATCHED, LocalScannerErrorCodes.SELFCHK_FILE_ERR,
            LocalScannerErrorCodes.SELFCHK_FILE_CRC -> UpdaterResult.ERROR_INVALID_ENGINE

            // there are valid vdf files but they are incompatible with this engine
            LocalScannerErrorCodes.WRONG_ENGINE_VERSION -> UpdaterResult.ERROR_INCOMPATIBLE_VDF

            else -> UpdaterResult.ERROR_INTERNAL
        }

    override fun installPath(): String {
        if (config == null) return "N/A"
        return config.vdfPath
    }

    override val remoteModuleName: String
        get() = "axvdf-common-int"

    override val moduleName: String
        get() = LocalScannerController::class.java.simpleName

    override fun beforeUpdate(): UpdaterResult {
        if (config == null) return UpdaterResult.ERROR_BAD_CONFIGURATION
        if (RenreroLibController.localScannerController.instancesCount != 0) {
            NLOKLog.e(LOG_TAG, "All scanners must be destroyed before updating the VDFs ")
            return UpdaterResult.ERROR_UPDATE_DURING_SCAN
        }

        keyChecker = LicenseKeyChecker(config.keyPath)
        // The update proceeds only when hasKeyProblem is true. With no .key files, or with the
        // same files whose digests afterDownload saved after ERROR_INVALID_LICENSE, the update
        // stops here, so an unchanged failing key is not retried.
        if (!keyChecker!!.hasKeyProblem()) {
            NLOKLog.e(
                LOG_TAG,
                "Aborting the update, there is a problem with the key (probably missing, expired or invalid)"
            )
            return UpdaterResult.ERROR_INVALID_LICENSE
        }
        val result = readVersions()
        // Only ERROR_INVALID_VDF becomes DONE. License, engine and other errors from readVersions
        // still stop the update, and the flag later decides whether afterUpdate keeps failed
        // downloads.
        if (result == UpdaterResult.ERROR_INVALID_VDF) {
            hadNoVdfBeforeUpdate = true
            // it is possible that there will be no vdf files yet,
            // we do not interpret this as error when are on the beforeUpdate state
            NLOKLog.d(LOG_TAG, "Couldn't start scanner to get versions. probably no vdf present")
            return UpdaterResult.DONE
        }
        // Reset so that a value from an earlier run does not carry into this update's afterUpdate.
        hadNoVdfBeforeUpdate = false
        return result
    }

    override fun beforeDownload(remoteFiles: List<FileEntry>): UpdaterResult {
        if (config == null) return UpdaterResult.ERROR_BAD_CONFIGURATION
        // Starts at zero and keeps the maximum reqMinEngine. For example, entries needing 3.1 and
        // 3.4 give 3.4, which against a local engine of 3.2 yields ERROR_INCOMPATIBLE_VDF.
        var requiredEngine = VersionFactory.getZero()
        updatedFiles.clear()
        for (file in remoteFiles) {
            val minEngVersion = VersionFactory.parse(file.reqMinEngine)
            if (minEngVersion > requiredEngine) requiredEngine = minEngVersion
            // Only the last segment of the remote name is kept, so "sub/x.vdf" maps to x.vdf
            // directly in installPath.
            updatedFiles.add(File(installPath(), file.name.substringAfterLast("/")))
        }
        NLOKLog.d(
            LOG_TAG,
            "This update requires engine version >= $requiredEngine, the local engine version is $engineVersion"
        )
        return when {
            // Checked first. While readVersions has never succeeded, engineVersion still holds the
            // invalid value from construction and cannot be compared, so the download goes on.
            engineVersion === VersionFactory.getInvalid() -> UpdaterResult.DONE // Renrero not available, do not fail
            requiredEngine > engineVersion -> UpdaterResult.ERROR_INCOMPATIBLE_VDF
            else -> UpdaterResult.DONE
        }
    }

    override fun afterUpdate(result: UpdaterResult) {
        if (config == null) return
        // UP_TO_DATE leaves every file untouched, including the .bak and .tmp files that cleanup
        // would otherwise remove.
        if (result == UpdaterResult.UP_TO_DATE) return

        if (result == UpdaterResult.DONE) {
            // On success, the .bak copies of this download's files are dropped first. cleanup then
            // removes any remaining .bak and .tmp files in the directory.
            for (f in updatedFiles) FileUtils.deleteQuietly(File(f.absolutePath + ".bak"))
            cleanup()
        } else {
            NLOKLog.w(LOG_TAG, "Update failed, reverting back changed files")
            if (hadNoVdfBeforeUpdate) {
                NLOKLog.i(
                    LOG_TAG,
                    "No VDF files where present before update. Keeping the downloaded files to avoid downloading them again next time."
                )
            } else {
                for (f in updatedFiles) {
                    val bakFile = File(f.absolutePath + ".bak")
                    // Files without a .bak copy stay as downloaded. Otherwise the new file is
                    // deleted and the copy is renamed back; if the rename fails, only the .bak
                    // remains, which tryRecover can later rename.
                    if (!bakFile.exists()) continue
                    FileUtils.deleteQuietly(f)
                    if (!bakFile.renameTo(f)) NLOKLog.w(
                        LOG_TAG,
                        "Failed to remove extension .bak from ${f.absolutePath}"
                    )
                }
            }
        }
    }

    override fun tryRecover() {
        if (config == null) return
        val engineDir = File(installPath())
        val files = engineDir.listFiles() ?: return
        for (bakFile in files) {
            if (!bakFile.absolutePath.endsWith(".bak")) continue
            // Drops the four characters of ".bak", so x.vdf.bak becomes x.vdf. A failed rename is
            // logged and the .bak stays in place.
            val origFile =
                File(bakFile.absolutePath.substring(0, bakFile.absolutePath.length - 4))
            if (!bakFile.renameTo(origFile)) {
                NLOKLog.e(
                    LOG_TAG,
                    "Failed to recover ${origFile.name}. Run Updater to fix '$moduleName' module"
                )
            }
        }
    }

    override fun afterDownload(): UpdaterResult {
        if (config == null) return UpdaterResult.ERROR_BAD_CONFIGURATION

        // delete old local000.vdf file
        val oldVdn = File(installPath() + "local000.vdf")
        if (oldVdn.exists()) oldVdn.delete()

        // Captured before readVersions, which overwrites vdfVersion on success.
        val oldVersion = vdfVersion
        val result = readVersions()
        // A verified load clears the recorded problem keys. A license failure records the current
        // key digests, so the next beforeUpdate stops while those keys are unchanged. Other errors
        // leave the record as it was.
        if (result == UpdaterResult.DONE) {
            NLOKLog.d(
                LOG_TAG, "Updated and verified definitions. " +
                        "Updated from $oldVersion to $vdfVersion"
            )
            keyChecker!!.clearProblemKeys()

        } else if (result == UpdaterResult.ERROR_INVALID_LICENSE) {
            keyChecker!!.saveProblemKeys()
        }
        return result
    }

    override fun cleanup() {
        if (config == null) return
        val rootDir = File(installPath())
        // listFiles gives null when the directory is missing or unreadable, and then nothing is
        // deleted.
        val files = rootDir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.absolutePath.endsWith(".bak") || file.absolutePath.endsWith(".tmp"))
                    FileUtils.deleteQuietly(file)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "MavVDFModule"
    }
}
