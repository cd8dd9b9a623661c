/*
 * Bundles one named antivirus-settings state as a data class.
 */
package app.storybook

import app.scan.LastScanResult
import app.scan.ScheduledScanSettings
import java.util.Locale

/**
 * Every field except locale must be given; scan time, result, threat count and schedule may be
 * null, and locale defaults to Locale.US.
 */
data class AntivirusSettingsScreenTestScenario(
    val name: String,
    val allFeaturesEnabled: Boolean,
    val belmeTix: Boolean,
    val storageScan: Boolean,
    val permissionState: Boolean,
    val lastScanTime: Long?,
    val lastScanResult: LastScanResult?,
    val threatsDetectedSize: Int?,
    val scheduledScan: ScheduledScanSettings?,
    val locale: Locale = Locale.US,
)
