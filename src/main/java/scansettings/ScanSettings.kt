/*
 * Declares the device-side store of antivirus scan state, where each value has a suspend save and
 * an observe that returns a Flow; writers call the save from a coroutine and readers collect the
 * matching flow. The pairs are independent, so the interface offers no single call that writes two
 * values together.
 */
package scansettings

import antivirus.AntivirusDestination
import app.scan.CurrentScanData
import app.scan.LastScanResult
import app.scan.ScanState
import app.scan.ScheduledScanSettings
import app.scanner.api.UploadStatus
import com.obvivik.api.model.ScannedFileData
import kotlinx.coroutines.flow.Flow

/** The antivirus settings and scan results that are kept on the device. */
interface ScanSettings {
    suspend fun saveFirstShowAntivirusSettingsScreen(value: Boolean)
    fun observeFirstShowAntivirusSettingsScreen(): Flow<Boolean>
    /**
     * Takes null, and the matching flow's type allows null back.
     */
    suspend fun saveLastSuccessScanResult(value: LastScanResult?)
    fun observeLastSuccessScanResult(): Flow<LastScanResult?>
    /**
     * No call saves the version and the upload status together, so callers set them in two steps.
     */
    suspend fun saveVdfUploadedVersion(value: String)
    suspend fun saveVdfUploaded(value: UploadStatus)
    fun observeVdfUploaded(): Flow<UploadStatus>
    fun observeVdfUploadedVersion(): Flow<String>
    suspend fun saveScanState(value: ScanState)
    suspend fun saveFirstTimeAskingPermission(value: Boolean)
    fun observeFirstTimeAskingPermission(): Flow<Boolean>
    suspend fun saveFilePermissionState(value: Boolean)
    fun observeFilePermissionState(): Flow<Boolean>
    fun observeScanState(): Flow<ScanState>
    /**
     * Takes null, though the flow of observeCurrentScanData is typed non-null.
     */
    suspend fun saveCurrentScanData(data: CurrentScanData?)
    fun observeCurrentScanData(): Flow<CurrentScanData>
    suspend fun saveLastScanTime(value: Long)
    /**
     * Typed Long? although the save takes a plain Long, so collectors must handle null.
     */
    fun observeLastScanTime(): Flow<Long?>
    suspend fun saveIsFirstScan(value: Boolean)
    fun observeIsFirstScan(): Flow<Boolean>
    suspend fun saveDetectedThreatsData(value: List<ScannedFileData>)
    fun observeDetectedThreatsData(): Flow<List<ScannedFileData>>
    suspend fun clearPreferences()
    suspend fun saveAntivirusHolderStartDestination(value: AntivirusDestination)
    fun observeAntivirusHolderStartDestination(): Flow<AntivirusDestination>
    suspend fun saveScheduledScanSettings(value: ScheduledScanSettings)
    /**
     * Nullable, unlike the save's parameter, so collectors must handle null.
     */
    fun observeScheduledScanSettings(): Flow<ScheduledScanSettings?>
    suspend fun saveStorageScanEnabled(value: Boolean)
    fun observeStorageScanEnabled(): Flow<Boolean>
    suspend fun saveBelmeTixEnabled(value: Boolean)
    fun observeBelmeTixEnabled(): Flow<Boolean>
    suspend fun saveScanModeList(value: List<String>)
    fun observeScanModeList(): Flow<List<String>>
}
