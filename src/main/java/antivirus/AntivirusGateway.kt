package antivirus

import app.scan.CurrentScanData
import app.scan.LastScanResult
import app.scan.ScanState
import app.scan.ScheduledScanSettings
import app.scanner.api.UploadStatus
import com.obvivik.api.model.ScannedFileData
import kotlinx.coroutines.flow.Flow

/**
 * The antivirus state kept on the device (app.debugpanel.DebugPanelRepository over the scan
 * settings store): the threats found, the scan's state and progress, the schedule, the virus
 * definitions' upload and the screen the antivirus tab opens on.
 */
interface AntivirusGateway {
    /** Stores a threat unless its path is stored already; returns the stored entry. */
    suspend fun addScannedFile(scannedFileData: ScannedFileData): ScannedFileData
    suspend fun removeScannedFile(scannedFileData: ScannedFileData)
    suspend fun saveScanState(scanState: ScanState)
    fun observeScanState(): Flow<ScanState?>
    fun observeLastScanResult(): Flow<LastScanResult?>
    suspend fun saveLastScanResult(lastScanResult: LastScanResult)
    fun observeCurrentScanData(): Flow<CurrentScanData?>
    suspend fun saveCurrentScanData(currentScanData: CurrentScanData?)
    fun observeUploadStatus(): Flow<UploadStatus?>
    suspend fun saveUploadStatus(uploadStatus: UploadStatus)
    fun observeIgnoredPaths(): Flow<Set<String>>
    /** The apps picked for a scan of picked apps: their package files' paths. */
    fun getCheckedAppPaths(): Flow<List<String>>
    suspend fun setCheckedAppPaths(paths: List<String>)
    fun observeFirebaseUuid(): Flow<String?>
    suspend fun saveFirebaseUuid(firebaseUUID: String)
    suspend fun saveLocalTime(localTime: Long)
    /** When the last scan ended (saveLocalTime), null when none did or the history was cleared. */
    fun observeScanHistory(): Flow<Long?>
    suspend fun clearScanHistory()
    /** Whether the scans take the files in storage too. */
    fun observeStorageScan(): Flow<Boolean>
    suspend fun setStorageScanEnabled(enabled: Boolean)
    /** Whether real-time protection (BelmeTix) is on. */
    fun observeRealtimeStatus(): Flow<Boolean>
    suspend fun setBelmeTixEnabled(enabled: Boolean)
    suspend fun setFirstTimeOnboardingActivityLaunch(isFirstTimeOnboardingActivityLaunch: Boolean)
    suspend fun setOptionScreenDisplayed(isOptionScreenDisplayed: Boolean)
    /** Drops the threats whose file or app is gone. */
    suspend fun removeMissingFiles()
    fun observeThreatCount(): Flow<Int?>
    suspend fun setScanPending(isPending: Boolean)
    fun observeScanProgress(): Flow<Int?>
    suspend fun setScanningInProgress(scanningInProgress: Boolean)
    suspend fun setUploadScheduled(uploadScheduled: Boolean)
    /** Switches the antivirus on or off. */
    suspend fun setEnabled(isEnabled: Boolean)
    fun observeEnabled(): Flow<Boolean?>
    fun observeScheduledScanSettings(): Flow<ScheduledScanSettings?>
    suspend fun saveScheduledScanSettings(settings: ScheduledScanSettings)
    fun observeUploadScheduled(): Flow<Boolean?>
    /** Sets the screen that the antivirus tab opens on. */
    suspend fun saveAntivirusDestination(antivirusDestination: AntivirusDestination)
    fun observeAntivirusDestination(): Flow<AntivirusDestination?>
    /** Forgets the scan state, results and settings (sign-out). */
    suspend fun clearData()
    /** The threats that the scans found. */
    fun observeScannedFiles(): Flow<List<ScannedFileData>>
    suspend fun saveAllFiles(allFiles: List<ScannedFileData>)
    fun observeScanningInProgress(): Flow<Boolean?>
    fun observeScanLabel(): Flow<String?>
    fun getDebugPanelState(): Flow<Boolean?>
    fun isDebugPanelEnabled(): Boolean
    fun clearVdfCache()

    /** Starts a scan of the given paths, or of everything when null. */
    suspend fun startScan(paths: List<String>?)
}
