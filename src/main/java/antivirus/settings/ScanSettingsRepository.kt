/*
 * Persists antivirus settings and scan bookkeeping in a PreferenceStore, one key per value, and
 * exposes each value as a Flow. Simple values are stored as booleans, ints, longs or strings,
 * enums by their name, and objects and lists as JSON strings. Most observe methods map a missing
 * key to a fixed default, so callers see a value before the first save. Three default-tracking
 * flags start true and are switched off by the first save of the scheduled scan, storage scan or
 * real-time protection setting. Clearing the store resets those flags but keeps the permission
 * prompt flag.
 */
package antivirus.settings

import android.content.Context
import android.os.Build
import com.obvivik.api.model.ScannedFileData
import app.device2.DeviceUtils
import app.json.fromJson
import app.json.toJson
import app.json.toJsonWithSpecialFloats
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import antivirus.AntivirusDestination
import app.preferences.PreferenceStore
import app.scan.CurrentScanData
import app.scan.LastScanResult
import app.scan.ScanState
import app.scan.ScanStatus
import app.scan.ScheduledScanSettings
import scan.toScanState
import app.scanner.api.UploadStatus
import scansettings.ScanSettings

/**
 * Implements ScanSettings on top of PreferenceStore; context and deviceUtilsProvider are used only
 * to compute the default of the real-time protection flag.
 */
class ScanSettingsRepository(
    private val preferenceStore: PreferenceStore,
    private val context: Context,
    private val deviceUtilsProvider: DeviceUtils,
) : ScanSettings {

    override suspend fun saveFirstShowAntivirusSettingsScreen(value: Boolean) {
        preferenceStore.putValue(FIELD_FIRST_SHOW_ANTIVIRUS_SETTINGS_SCREEN, value)
    }

    /**
     * Reads true until a value is saved, so a fresh install or a cleared store counts as the first
     * showing.
     */
    override fun observeFirstShowAntivirusSettingsScreen(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_FIRST_SHOW_ANTIVIRUS_SETTINGS_SCREEN)
            .map { it ?: true }
    }

    /**
     * A null argument still writes a record, a NOT_COMPLETED result with false and zero fields, so
     * after such a save the observer returns that placeholder rather than null.
     */
    override suspend fun saveLastSuccessScanResult(value: LastScanResult?) {
        preferenceStore.putValue(
            FIELD_LAST_SUCCESS_SCAN_RESULT,
            (value ?: LastScanResult(
                ScanStatus.NOT_COMPLETED, false, 0, 0, 0, 0f
            )).toJsonWithSpecialFloats()
        )
    }

    /**
     * Emits null while the key has never been written or after clearPreferences removed it.
     */
    override fun observeLastSuccessScanResult(): Flow<LastScanResult?> {
        return preferenceStore.getString(FIELD_LAST_SUCCESS_SCAN_RESULT)
            .map { it?.fromJson(LastScanResult::class.java) }
    }


    override suspend fun saveVdfUploadedVersion(value: String) {
        preferenceStore.putValue(FIELD_VDF_UPLOADED_VERSION, value)
    }

    override suspend fun saveVdfUploaded(value: UploadStatus) {
        preferenceStore.putValue(FIELD_VDF_UPLOADED, value.name)
    }

    /**
     * Stored as the enum name, and a missing key means INIT; a stored string that is not an
     * UploadStatus name makes valueOf throw inside the flow.
     */
    override fun observeVdfUploaded(): Flow<UploadStatus> {
        return preferenceStore.getString(FIELD_VDF_UPLOADED)
            .map { UploadStatus.valueOf(it ?: UploadStatus.INIT.name) }
    }

    /**
     * Reads as "-1" before the first saveVdfUploadedVersion or after clearPreferences.
     */
    override fun observeVdfUploadedVersion(): Flow<String> {
        return preferenceStore.getString(FIELD_VDF_UPLOADED_VERSION)
            .map { it ?: "-1" }
    }

    /**
     * Only the int state is stored, and observeScanState turns it back with toScanState.
     */
    override suspend fun saveScanState(value: ScanState) {
        preferenceStore.putValue(FIELD_SCAN_STATE, value.state)
    }

    override suspend fun saveFirstTimeAskingPermission(value: Boolean) {
        preferenceStore.putValue(FIELD_FIRST_TIME_ASKING_PERMISSION, value)
    }

    /**
     * Defaults to true; clearPreferences carries this value across a clear.
     */
    override fun observeFirstTimeAskingPermission(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_FIRST_TIME_ASKING_PERMISSION)
            .map { it ?: true }
    }

    override suspend fun saveFilePermissionState(value: Boolean) {
        preferenceStore.putValue(FIELD_FILE_PERMISSION_STATE, value)
    }

    /**
     * The only boolean here whose missing value is a plain false.
     */
    override fun observeFilePermissionState(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_FILE_PERMISSION_STATE)
            .map { it ?: false }
    }

    /**
     * A missing int reads as DISABLE; a present int goes to toScanState, and DISABLE also covers a
     * null result from it.
     */
    override fun observeScanState(): Flow<ScanState> {
        return preferenceStore.getInt(FIELD_SCAN_STATE)
            .map { value -> value?.toScanState() ?: ScanState.DISABLE }
    }

    /**
     * A null argument stores the same zeroed record that observeCurrentScanData returns for a
     * missing key, so null and absent read alike.
     */
    override suspend fun saveCurrentScanData(data: CurrentScanData?) {
        preferenceStore.putValue(
            FIELD_SCAN_DATA,
            (data ?: CurrentScanData(0, "", 0, 0, null)).toJson()
        )
    }

    override fun observeCurrentScanData(): Flow<CurrentScanData> {
        return preferenceStore.getString(FIELD_SCAN_DATA)
            .map { value ->
                value?.fromJson(CurrentScanData::class.java) ?: CurrentScanData(0, "", 0, 0, null)
            }
    }

    override suspend fun saveLastScanTime(value: Long) {
        preferenceStore.putValue(FIELD_LAST_SCAN_TIME, value)
    }

    /**
     * Passed through unmapped, so null means no scan time was ever saved.
     */
    override fun observeLastScanTime(): Flow<Long?> {
        return preferenceStore.getLong(FIELD_LAST_SCAN_TIME)
    }

    override suspend fun saveIsFirstScan(value: Boolean) {
        preferenceStore.putValue(FIELD_IS_FIRST_SCAN, value)
    }

    override fun observeIsFirstScan(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_IS_FIRST_SCAN)
            .map { it ?: true }
    }

    /**
     * Stored as one JSON array, and each save replaces the whole list.
     */
    override suspend fun saveDetectedThreatsData(value: List<ScannedFileData>) {
        preferenceStore.putValue(FIELD_DETECTED_THREATS, value.toJson())
    }

    /**
     * Decoded as an array and copied into a List; a missing key gives an empty list.
     */
    override fun observeDetectedThreatsData(): Flow<List<ScannedFileData>> {
        return preferenceStore.getString(FIELD_DETECTED_THREATS)
            .map { value ->
                value?.fromJson(Array<ScannedFileData>::class.java)?.toList() ?: listOf()
            }
    }

    override suspend fun clearPreferences() {
        // The permission prompt flag survives a clear of all other settings.
        val firstTimeAsking = observeFirstTimeAskingPermission().first()
        // The read must come before the clear, because afterwards the key is gone and the flow
        // would report the default true. The clear also drops the three default-tracking flags, so
        // they read true again.
        preferenceStore.clear()
        saveFirstTimeAskingPermission(firstTimeAsking)
    }

    override suspend fun saveAntivirusHolderStartDestination(value: AntivirusDestination) {
        preferenceStore.putValue(FIELD_ANTIVIRUS_HOLDER_START_DESTINATION, value.name)
    }

    /**
     * A missing key opens at ANTIVIRUS_SUBSCRIPTION, and valueOf matches stored names exactly.
     */
    override fun observeAntivirusHolderStartDestination(): Flow<AntivirusDestination> {
        return preferenceStore.getString(FIELD_ANTIVIRUS_HOLDER_START_DESTINATION)
            .map {
                AntivirusDestination.valueOf(it ?: AntivirusDestination.ANTIVIRUS_SUBSCRIPTION.name)
            }
    }

    override suspend fun saveScheduledScanSettings(value: ScheduledScanSettings) {
        // The first explicit save marks the setting as no longer the default.
        val defaultScheduledScan = observeDefaultScheduledScan().first()
        // Written only while the flag is still true, so later saves skip this write; nothing here
        // sets it back to true except clearPreferences removing the key.
        if (defaultScheduledScan) preferenceStore.putValue(FIELD_DEFAULT_SCHEDULED_SCAN, false)
        preferenceStore.putValue(FIELD_SCHEDULED_SCAN_SETTINGS, value.toJson())
    }

    /**
     * Null until the first save, where most other observers here supply a default.
     */
    override fun observeScheduledScanSettings(): Flow<ScheduledScanSettings?> {
        return preferenceStore.getString(FIELD_SCHEDULED_SCAN_SETTINGS)
            .map { value -> value?.fromJson(ScheduledScanSettings::class.java) }
    }

    override suspend fun saveStorageScanEnabled(value: Boolean) {
        // Same first-save pattern as saveScheduledScanSettings, applied to the storage scan flag.
        val defaultStorageScan = observeDefaultStorageScan().first()
        if (defaultStorageScan) preferenceStore.putValue(FIELD_DEFAULT_STORAGE_SCAN, false)
        preferenceStore.putValue(FIELD_STORAGE_SCAN_ENABLED, value)
    }

    override fun observeStorageScanEnabled(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_STORAGE_SCAN_ENABLED)
            .map { it ?: true }
    }

    /**
     * Writes the real-time protection key and, on the first save, turns off the real-time default
     * flag.
     */
    override suspend fun saveBelmeTixEnabled(value: Boolean) {
        val defaultRealTime = observeDefaultRealTime().first()
        if (defaultRealTime) preferenceStore.putValue(FIELD_DEFAULT_REAL_TIME, false)
        preferenceStore.putValue(FIELD_REAL_TIME_PROTECTION_ENABLED, value)
    }

    override fun observeBelmeTixEnabled(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_REAL_TIME_PROTECTION_ENABLED)
            .map {
                // With no saved value, the default is true on SDK 31 (S) and below, and on newer
                // versions it is the result of hasStoragePermission. On SDK 33 without that
                // permission the flow emits false until a value is saved. The check runs on each
                // emission that carries null, so the default can change between emissions.
                it ?: (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S || deviceUtilsProvider.hasStoragePermission(
                    context
                ))
            }
    }


    /**
     * Serialized as a JSON array of strings and replaced whole on each save.
     */
    override suspend fun saveScanModeList(value: List<String>) {
        preferenceStore.putValue(FIELD_SCAN_MODE_LIST, value.toJson())
    }

    override fun observeScanModeList(): Flow<List<String>> {
        return preferenceStore.getString(FIELD_SCAN_MODE_LIST)
            .map { value -> value?.fromJson(Array<String>::class.java)?.toList() ?: listOf() }
    }

    /**
     * True until the first saveScheduledScanSettings, which shows whether the scheduled scan
     * setting was ever set explicitly.
     */
    fun observeDefaultScheduledScan(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_DEFAULT_SCHEDULED_SCAN)
            .map { it ?: true }
    }

    fun observeDefaultStorageScan(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_DEFAULT_STORAGE_SCAN)
            .map { it ?: true }
    }

    fun observeDefaultRealTime(): Flow<Boolean> {
        return preferenceStore.getBoolean(FIELD_DEFAULT_REAL_TIME)
            .map { it ?: true }
    }

    /**
     * These strings are the storage keys, so changing one leaves data saved under the old key
     * unread.
     */
    private companion object {
        private const val FIELD_SCAN_STATE = "field scan state"
        private const val FIELD_FIRST_TIME_ASKING_PERMISSION =
            "field first time asking permission"
        private const val FIELD_FILE_PERMISSION_STATE = "field file permission state"
        private const val FIELD_FIRST_SHOW_ANTIVIRUS_SETTINGS_SCREEN =
            "field first show antivirus settings screen"
        private const val FIELD_SCAN_DATA = "field current scan data"
        private const val FIELD_LAST_SCAN_TIME = "field last scan time"
        private const val FIELD_IS_FIRST_SCAN = "field is first scan"
        private const val FIELD_DETECTED_THREATS = "field detected threats data"
        private const val FIELD_ANTIVIRUS_HOLDER_START_DESTINATION =
            "field antivirus holder start destination"
        private const val FIELD_SCHEDULED_SCAN_SETTINGS = "field scheduled scan settings"
        private const val FIELD_STORAGE_SCAN_ENABLED = "field storage scan enabled"
        private const val FIELD_REAL_TIME_PROTECTION_ENABLED =
            "field real time protection enabled"
        private const val FIELD_VDF_UPLOADED = "field vdf uploaded"
        private const val FIELD_VDF_UPLOADED_VERSION = "field vdf uploaded version"
        private const val FIELD_LAST_SUCCESS_SCAN_RESULT = "field last success scan result"
        private const val FIELD_SCAN_MODE_LIST = "field scan mode list"

        private const val FIELD_DEFAULT_STORAGE_SCAN = "field default storage scan"
        /**
         * The mixed spelling is part of the key and must stay exactly as written for existing
         * values to be found.
         */
        private const val FIELD_DEFAULT_SCHEDULED_SCAN = "field default scheduledScan"
        private const val FIELD_DEFAULT_REAL_TIME = "field default real time"
    }
}
