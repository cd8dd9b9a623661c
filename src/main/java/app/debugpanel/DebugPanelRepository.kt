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
import debugpanel.DebugPanelGateway
import antivirus.AntivirusGateway
import belmetix.fileExists
import belmetix.isPackageInstalled
import belmetix.isScanServiceRunning
import settings.ScanSettings
import antivirus.AntivirusDestination

class DebugPanelRepository(
    private val repositoryStore: ScanSettings,
    private val context: Context,
    private val debugPanelGateway: DebugPanelGateway
) : ApiResultMapper(), AntivirusGateway {

    /**
     * Entries are unique by scannedFilePath. If the path is already stored, the stored entry is
     * returned and nothing is saved. Otherwise the new entry is appended and saved.
     */
    override suspend fun addScannedFile(scannedFileData: ScannedFileData): ScannedFileData {
        // first() takes one snapshot of the stored list, and any change is written back as a whole
        // list.
        val currentFilesMutable = observeScannedFiles().first().toMutableList()

        // An empty list can hold no match, so it goes straight to append and save.
        return if (currentFilesMutable.any()) {
            val existingFileData =
                currentFilesMutable.firstOrNull { it.scannedFilePath == scannedFileData.scannedFilePath }

            if (existingFileData == null) {
                currentFilesMutable.add(scannedFileData)
                repositoryStore.saveScannedFiles(currentFilesMutable)
                scannedFileData
            } else {
                existingFileData
            }
        } else {
            currentFilesMutable.add(scannedFileData)
            repositoryStore.saveScannedFiles(currentFilesMutable)
            scannedFileData
        }
    }

    /**
     * Drops every entry with the same path, and saves even when none matched.
     */
    override suspend fun removeScannedFile(scannedFileData: ScannedFileData) {
        val currentFilesMutable = observeScannedFiles().first().toMutableList()

        currentFilesMutable.removeIf { it.scannedFilePath == scannedFileData.scannedFilePath }

        repositoryStore.saveScannedFiles(currentFilesMutable)
    }

    override suspend fun saveScanState(scanState: ScanState) {
        repositoryStore.saveScanState(scanState)
    }

    override fun observeScanState(): Flow<ScanState?> {
        return repositoryStore.observeScanState()
    }

    override fun observeLastScanResult(): Flow<LastScanResult?> {
        return repositoryStore.observeLastScanResult()
    }

    override suspend fun saveLastScanResult(lastScanResult: LastScanResult) {
        repositoryStore.saveLastScanResult(lastScanResult)
    }

    override fun observeCurrentScanData(): Flow<CurrentScanData?> {
        return repositoryStore.observeCurrentScanData()
    }

    override suspend fun saveCurrentScanData(currentScanData: CurrentScanData) {
        repositoryStore.saveCurrentScanData(currentScanData)
    }

    override fun observeUploadStatus(): Flow<UploadStatus?> {
        return repositoryStore.observeUploadStatus()
    }

    override suspend fun saveUploadStatus(uploadStatus: UploadStatus) {
        repositoryStore.saveUploadStatus(uploadStatus)
    }

    override fun observeIgnoredPaths(): Flow<Set<String>> {
        return repositoryStore.observeIgnoredPaths()
    }

    override fun observeFirebaseUuid(): Flow<String?> {
        return repositoryStore.observeFirebaseUuid()
    }

    override suspend fun saveFirebaseUuid(firebaseUUID: String) {
        repositoryStore.saveFirebaseUuid(firebaseUUID)
    }

    override suspend fun saveLocalTime(localTime: Long) {
        repositoryStore.saveLocalTime(localTime)
    }

    override suspend fun setFirstTimeOnboardingActivityLaunch(isFirstTimeOnboardingActivityLaunch: Boolean) {
        repositoryStore.setFirstTimeOnboardingActivityLaunch(isFirstTimeOnboardingActivityLaunch)
    }

    override suspend fun setOptionScreenDisplayed(isOptionScreenDisplayed: Boolean) {
        repositoryStore.setOptionScreenDisplayed(isOptionScreenDisplayed)
    }

    /**
     * Keeps only entries still present: FILE entries whose path exists on disk, and APK entries
     * whose name is an installed package. Every dropped entry has its notification cancelled.
     */
    override suspend fun removeMissingFiles() {
        val currentFiles = repositoryStore.observeScannedFiles().first()

        val allFilesFrom = currentFiles.filter { scannedFileData ->
            when (scannedFileData.type) {
                FileType.FILE -> fileExists(scannedFileData.scannedFilePath)
                FileType.APK -> isPackageInstalled(
                    scannedFileData.name,
                    context.packageManager
                )
            }.also { isFileExists ->
                if (!isFileExists) {
                    // This runs inside the filter, so each missing entry's notification is
                    // cancelled once per call.
                    AntivirusNotifier.cancelNotification(
                        context,
                        scannedFileData.notificationId
                    )
                }
            }
        }

        // The filter only removes entries, so equal sizes mean nothing was dropped and the write
        // is skipped.
        if (currentFiles.size != allFilesFrom.size) {
            repositoryStore.saveScannedFiles(allFilesFrom)
        }
    }

    override fun observeThreatCount(): Flow<Int?> {
        return repositoryStore.observeThreatCount()
    }

    override suspend fun setScanPending(isPending: Boolean) {
        repositoryStore.setScanPending(isPending)
    }

    override fun observeScanProgress(): Flow<Int?> {
        return repositoryStore.observeScanProgress()
    }

    override suspend fun setScanningInProgress(scanningInProgress: Boolean) {
        repositoryStore.setScanningInProgress(scanningInProgress)
    }

    override suspend fun setUploadScheduled(uploadScheduled: Boolean) {
        repositoryStore.setUploadScheduled(uploadScheduled)
    }

    override suspend fun setEnabled(isEnabled: Boolean) {
        repositoryStore.setEnabled(isEnabled)
    }

    override fun observeEnabled(): Flow<Boolean?> {
        return repositoryStore.observeEnabled()
    }

    override fun observeScheduledScanSettings(): Flow<ScheduledScanSettings?> {
        return repositoryStore.observeScheduledScanSettings()
    }

    override suspend fun saveScheduledScanSettings(settings: ScheduledScanSettings) {
        repositoryStore.saveScheduledScanSettings(settings)
    }

    override fun observeUploadScheduled(): Flow<Boolean?> {
        return repositoryStore.observeUploadScheduled()
    }

    override suspend fun saveAntivirusDestination(antivirusDestination: AntivirusDestination) {
        repositoryStore.saveAntivirusDestination(antivirusDestination)
    }

    override fun observeAntivirusDestination(): Flow<AntivirusDestination?> {
        return repositoryStore.observeAntivirusDestination()
    }

    override suspend fun clearData() {
        repositoryStore.clearData()
    }

    override fun observeScannedFiles(): Flow<List<ScannedFileData>> {
        return repositoryStore.observeScannedFiles()
    }

    override suspend fun saveAllFiles(allFiles: List<ScannedFileData>) {
        repositoryStore.saveAllFiles(allFiles)
    }

    override fun observeScanningInProgress(): Flow<Boolean?> {
        return repositoryStore.observeScanningInProgress()
    }

    override fun observeScanLabel(): Flow<String?> {
        return repositoryStore.observeScanLabel()
    }

    /**
     * For productionWithDebugPanel, the mode is read once and the flow emits a single value.
     * Otherwise the stored flow is returned as is.
     */
    override fun getDebugPanelState() = if (isProduction("productionWithDebugPanel")) {
        flow {
            val debugPanelState = debugPanelGateway.observeDebugPanelMode().first()
            // Mode 8 falls back to the stored value; any other mode uses the debug panel's value
            if (debugPanelState == null || debugPanelState != 8) {
                // A null mode also reaches this branch.
                emit(debugPanelGateway.observeDebugPanelState().first())
            } else {
                emit(repositoryStore.getDebugPanelState().first())
            }
        }
    } else {
        repositoryStore.getDebugPanelState()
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
                            // File.delete removes only files and empty directories, so nonempty
                            // subfolders of vdf stay.
                            vdfFolder.listFiles()?.forEach { vdfFile ->
                                vdfFile.delete()
                            }
                        }
                    }
            }?.let { brariliaFolder ->
                File(brariliaFolder, "hbedv.key")
            }?.let { hashEngineKeyFile ->
                if (hashEngineKeyFile.exists()) {
                    hashEngineKeyFile.delete()
                }
            }
    }
}
