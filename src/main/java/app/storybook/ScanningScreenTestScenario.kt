/*
 * Bundles the scan progress, scan state, snackbar and detected threats for one scanning-screen
 * preview case.
 */
package app.storybook

import app.scan.CurrentScanData
import app.scan.ScanState
import app.theme4.SnackbarState

data class ScanningScreenTestScenario(
    val name: String,
    val currentScanState: CurrentScanData?,
    val scanState: ScanState?,
    val snackbar: SnackbarState,
    val threatsDetected: List<*>?
)
