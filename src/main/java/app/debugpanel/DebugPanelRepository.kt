/*
 * Implements the antivirus gateway by passing nearly every read and write to a ScanSettings store,
 * often reshaping values on the way: lists become sets, zero times become null, and booleans
 * become enum states. The detected-threat list is stored as one whole list. addScannedFile,
 * removeScannedFile and removeMissingFiles each read its current snapshot with first(), change a
 * copy and save the full list back. Several flags share storage: the scan state backs the enabled,
 * pending and in-progress flags, and the upload status backs the upload-scheduled flag.
 * Device-side work covers deleting cached files under the app data directory and starting the scan
 * service.
 */
package app.debugpanel

import android.content.Context
import api.response.ApiResultMapper
import antivirus.notification.AntivirusNotifier
import app.config.isProduction
import app.scan.CurrentScanData
import app.scan.FileType
import app.scan.LastScanResult
import app.scan.ScanState
import app.scan.ScheduledScanSettings
import app.scanner.api.UploadStatus
import com.obvivik.api.model.ScannedFileData
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import debugpanel.DebugPanelGateway
import antivirus.AntivirusGateway
import belmetix.fileExists
import belmetix.isPackageInstalled
import belmetix.isScanServiceRunning
import belmetix.startScanService
import scansettings.ScanSettings
import antivirus.AntivirusDestination

class DebugPanelRepository(
    private val repositoryStore: ScanSettings,
    private val context: Context,
    private val debugPanelGateway: DebugPanelGateway
) : ApiResultMapper(), AntivirusGateway {

    /**
     * Deduplicates by scannedFilePath. If an entry with the same path is already stored, that
     * stored entry is returned and nothing is saved. Otherwise the new entry is appended, the full
     * list is saved and the argument is returned. Example: with [a.apk] stored, adding another
     * a.apk returns the stored entry unchanged.
     */
    override suspend fun addScannedFile(scannedFileData: ScannedFileData): ScannedFileData {
        // Reads one snapshot of the stored threat list; toMutableList gives a copy that is edited
        // and then saved in full.
        val currentFilesMutable = observeScannedFiles().first().toMutableList()

        // For a new path both branches end the same way; the empty case only skips the path
        // search.
        return if (currentFilesMutable.any()) {
            val existingFileData =
                currentFilesMutable.firstOrNull { it.scannedFilePath == scannedFileData.scannedFilePath }

            if (existingFileData == null) {
                currentFilesMutable.add(scannedFileData)
                repositoryStore.saveDetectedThreatsData(currentFilesMutable)
                scannedFileData
            } else {
                existingFileData
            }
        } else {
            currentFilesMutable.add(scannedFileData)
            repositoryStore.saveDetectedThreatsData(currentFilesMutable)
            scannedFileData
        }
    }

    /**
     * Removes every entry with that path, not just the first, and saves the list even when nothing
     * matched.
     */
    override suspend fun removeScannedFile(scannedFileData: ScannedFileData) {
        val currentFilesMutable = observeScannedFiles().first().toMutableList()

        currentFilesMutable.removeIf { it.scannedFilePath == scannedFileData.scannedFilePath }

        repositoryStore.saveDetectedThreatsData(currentFilesMutable)
    }

    override suspend fun saveScanState(scanState: ScanState) {
        repositoryStore.saveScanState(scanState)
    }

    override fun observeScanState(): Flow<ScanState?> {
        return repositoryStore.observeScanState()
    }

    override fun observeLastScanResult(): Flow<LastScanResult?> {
        return repositoryStore.observeLastSuccessScanResult()
    }

    override suspend fun saveLastScanResult(lastScanResult: LastScanResult) {
        repositoryStore.saveLastSuccessScanResult(lastScanResult)
    }

    override fun observeCurrentScanData(): Flow<CurrentScanData?> {
        return repositoryStore.observeCurrentScanData()
    }

    override suspend fun saveCurrentScanData(currentScanData: CurrentScanData?) {
        repositoryStore.saveCurrentScanData(currentScanData)
    }

    /**
     * observeUploadScheduled and setUploadScheduled read and write this same stored status.
     */
    override fun observeUploadStatus(): Flow<UploadStatus?> {
        return repositoryStore.observeVdfUploaded()
    }

    override suspend fun saveUploadStatus(uploadStatus: UploadStatus) {
        repositoryStore.saveVdfUploaded(uploadStatus)
    }

    /**
     * Duplicate entries collapse, so ["x","x","y"] becomes {"x","y"}. This is the same stored list
     * that getCheckedAppPaths returns and setCheckedAppPaths writes, so checked app paths are what
     * this flow reports.
     */
    override fun observeIgnoredPaths(): Flow<Set<String>> {
        return repositoryStore.observeScanModeList().map { it.toSet() }
    }

    override fun getCheckedAppPaths(): Flow<List<String>> = repositoryStore.observeScanModeList()

    override suspend fun setCheckedAppPaths(paths: List<String>) {
        repositoryStore.saveScanModeList(paths)
    }

    /**
     * The value is kept in the store's VdfUploadedVersion entry, so any other write to that entry
     * changes what this flow emits.
     */
    override fun observeFirebaseUuid(): Flow<String?> {
        return repositoryStore.observeVdfUploadedVersion()
    }

    override suspend fun saveFirebaseUuid(firebaseUUID: String) {
        repositoryStore.saveVdfUploadedVersion(firebaseUUID)
    }

    override suspend fun saveLocalTime(localTime: Long) {
        repositoryStore.saveLastScanTime(localTime)
    }

    /**
     * Zero or negative stored times become null, so after clearScanHistory writes 0 this flow
     * emits null.
     */
    override fun observeScanHistory(): Flow<Long?> = repositoryStore.observeLastScanTime().map { it?.takeIf { time -> time > 0 } }

    override suspend fun clearScanHistory() {
        repositoryStore.saveLastScanTime(0)
    }

    override fun observeStorageScan(): Flow<Boolean> = repositoryStore.observeStorageScanEnabled()

    override suspend fun setStorageScanEnabled(enabled: Boolean) {
        repositoryStore.saveStorageScanEnabled(enabled)
    }

    override fun observeRealtimeStatus(): Flow<Boolean> = repositoryStore.observeBelmeTixEnabled()

    override suspend fun setBelmeTixEnabled(enabled: Boolean) {
        repositoryStore.saveBelmeTixEnabled(enabled)
    }

    override suspend fun setFirstTimeOnboardingActivityLaunch(isFirstTimeOnboardingActivityLaunch: Boolean) {
        repositoryStore.saveIsFirstScan(isFirstTimeOnboardingActivityLaunch)
    }

    override suspend fun setOptionScreenDisplayed(isOptionScreenDisplayed: Boolean) {
        repositoryStore.saveFirstShowAntivirusSettingsScreen(isOptionScreenDisplayed)
    }

    /**
     * Keeps FILE entries whose path still exists and APK entries whose name is an installed
     * package. For each dropped entry, its notification is cancelled by notificationId. The when
     * is exhaustive over FileType, so any new type must be handled here.
     */
    override suspend fun removeMissingFiles() {
        val currentFiles = repositoryStore.observeDetectedThreatsData().first()

        val allFilesFrom = currentFiles.filter { scannedFileData ->
            when (scannedFileData.type) {
                FileType.FILE -> fileExists(scannedFileData.scannedFilePath)
                FileType.APK -> isPackageInstalled(
                    scannedFileData.name,
                    context.packageManager
                )
            }.also { isFileExists ->
                if (!isFileExists) {
                    AntivirusNotifier.cancelNotification(
                        context,
                        scannedFileData.notificationId
                    )
                }
            }
        }

        // Saves only when at least one entry was dropped, so no write happens when every file
        // still exists.
        if (currentFiles.size != allFilesFrom.size) {
            repositoryStore.saveDetectedThreatsData(allFilesFrom)
        }
    }

    override fun observeThreatCount(): Flow<Int?> {
        return repositoryStore.observeDetectedThreatsData().map { it.size }
    }

    /**
     * Only true writes INIT_SCAN; false leaves the stored state unchanged.
     */
    override suspend fun setScanPending(isPending: Boolean) {
        if (isPending) repositoryStore.saveScanState(ScanState.INIT_SCAN)
    }

    override fun observeScanProgress(): Flow<Int?> {
        return repositoryStore.observeCurrentScanData().map { it.percent }
    }

    /**
     * false stores COMPLETED rather than restoring the earlier state, so clearing the flag reports
     * a finished scan.
     */
    override suspend fun setScanningInProgress(scanningInProgress: Boolean) {
        repositoryStore.saveScanState(if (scanningInProgress) ScanState.SCANNING else ScanState.COMPLETED)
    }

    override suspend fun setUploadScheduled(uploadScheduled: Boolean) {
        repositoryStore.saveVdfUploaded(if (uploadScheduled) UploadStatus.UPLOADING else UploadStatus.INIT)
    }

    /**
     * Enabled and scanning share the scan state. setEnabled(true) replaces SCANNING with
     * INIT_SCAN, and observeEnabled treats every state other than DISABLE as enabled, including
     * null.
     */
    override suspend fun setEnabled(isEnabled: Boolean) {
        repositoryStore.saveScanState(if (isEnabled) ScanState.INIT_SCAN else ScanState.DISABLE)
    }

    override fun observeEnabled(): Flow<Boolean?> {
        return repositoryStore.observeScanState().map { it != ScanState.DISABLE }
    }

    override fun observeScheduledScanSettings(): Flow<ScheduledScanSettings?> {
        return repositoryStore.observeScheduledScanSettings()
    }

    override suspend fun saveScheduledScanSettings(settings: ScheduledScanSettings) {
        repositoryStore.saveScheduledScanSettings(settings)
    }

    /**
     * Only UPLOADING maps to true; INIT, null or any other status reads as false.
     */
    override fun observeUploadScheduled(): Flow<Boolean?> {
        return repositoryStore.observeVdfUploaded().map { it == UploadStatus.UPLOADING }
    }

    override suspend fun saveAntivirusDestination(antivirusDestination: AntivirusDestination) {
        repositoryStore.saveAntivirusHolderStartDestination(antivirusDestination)
    }

    override fun observeAntivirusDestination(): Flow<AntivirusDestination?> {
        return repositoryStore.observeAntivirusHolderStartDestination()
    }

    override suspend fun clearData() {
        repositoryStore.clearPreferences()
    }

    override fun observeScannedFiles(): Flow<List<ScannedFileData>> {
        return repositoryStore.observeDetectedThreatsData()
    }

    /**
     * Replaces the whole stored list; unlike addScannedFile, it does no path deduplication.
     */
    override suspend fun saveAllFiles(allFiles: List<ScannedFileData>) {
        repositoryStore.saveDetectedThreatsData(allFiles)
    }

    /**
     * True only for SCANNING; INIT_SCAN and COMPLETED both read as false.
     */
    override fun observeScanningInProgress(): Flow<Boolean?> {
        return repositoryStore.observeScanState().map { it == ScanState.SCANNING }
    }

    override fun observeScanLabel(): Flow<String?> {
        return repositoryStore.observeCurrentScanData().map { it.path }
    }

    /**
     * For productionWithDebugPanel, the panel's state is read once and the flow emits a single
     * value. Otherwise the panel's stored flow is returned as is. (The panel's mode, which chose
     * between the two in another build, has no code here.)
     */
    override fun getDebugPanelState() = if (isProduction("productionWithDebugPanel")) {
        flow {
            emit(debugPanelGateway.isDebugPanelEnabled.first())
        }
    } else {
        debugPanelGateway.isDebugPanelEnabled
    }

    override fun isDebugPanelEnabled() = isScanServiceRunning(context)

    override fun clearVdfCache() {
        // Deletes the entries directly inside brarilia/vdf, then hbedv.key in brarilia. The also step
        // passes the brarilia folder on, so the key file is removed whenever brarilia exists, even
        // without vdf.
        File(context.applicationInfo.dataDir, "brarilia")
            .takeIf { it.exists() }
            ?.also { brariliaFolder ->
                File(brariliaFolder, "vdf")
                    .takeIf { it.exists() }
                    ?.let { vdfFolder ->
                        if (vdfFolder.listFiles()?.isNotEmpty() == true) {
                            // listFiles is called a second time here, so entries added between the
                            // two calls are included. Only direct children are deleted, and
                            // File.delete returns false without removing a subdirectory that is
                            // not empty.
                            vdfFolder.listFiles()?.forEach { vdfFile ->
                                vdfFile.delete()
                            }
                        }
                    }
            }?.let { brariliaFolder ->
                File(brariliaFolder, "hbedv.key")
            }?.let { hashEngineKeyFile ->
                if (hashEngineKeyFile.exists()) {
                    // Delete results are ignored, so a file that cannot be removed stays in place
                    // without any error.
                    hashEngineKeyFile.delete()
                }
            }
    }

    /** Asks the scan service to scan [paths], or the whole device when null. */
    override suspend fun startScan(paths: List<String>?) {
        startScanService(context, "start scan action", paths)
    }
}
