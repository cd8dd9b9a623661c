/*
 * Exposes the antivirus gateway's scan flows to the screen as StateFlows and sends analytics
 * events for the screen's scan and popup actions. Every flow is shared eagerly in viewModelScope,
 * so collection starts at construction and the latest value is held even with no collectors; all
 * but popupState start at null. Analytics calls go through themeRepository.analytics(), some
 * sending to both the Amplitude and Kinesis providers. Construction itself logs the screen-shown
 * event.
 */
package scanning.screen

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.scan.CurrentScanData
import app.scan.FileType
import app.scan.ScanState
import app.scanner.api.UploadStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import antivirus.AntivirusGateway
import analytics.AnalyticsProvider

class ScanningViewModel(
    private val antivirusGateway: AntivirusGateway
) : BaseViewModel() {
    /**
     * Only this flow is moved to Dispatchers.Default by flowOn; it reads null until the gateway
     * emits.
     */
    val scanState: StateFlow<ScanState?> = antivirusGateway.observeScanState().flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /** The scan's progress: the item it is at, of how many. */
    val updateState: StateFlow<Pair<Int, Int>?> = antivirusGateway.observeCurrentScanData().map { it?.let { scan -> scan.index to scan.scannableFilesListSize } }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /** The threats found, as the threats list stored them. */
    val threatsList: StateFlow<List<*>?> = antivirusGateway.observeScannedFiles().stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /** The threats found: in apps, in files. */
    val threatsState: StateFlow<Pair<Int, Int>?> = antivirusGateway.observeScannedFiles().map { files -> files.count { it.type == FileType.APK } to files.count { it.type == FileType.FILE } }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * A null upload status from the gateway maps to INIT, so collectors never see null; INIT is
     * also the value before the first emission.
     */
    val popupState: StateFlow<UploadStatus> = antivirusGateway.observeUploadStatus().map { it ?: UploadStatus.INIT }.stateIn(viewModelScope, SharingStarted.Eagerly, UploadStatus.INIT)

    /**
     * Runs at construction, so each new instance sends the screen-shown event once on its own.
     */
    init {
        onScanningScreenShown()
    }

    fun onUpdateFailedCloseClicked() {
        themeRepository.analytics().trackEvent("antivirus_update_failed_popup_close_clicked", AnalyticsProvider.KINESIS)
    }

    fun onUpdateFailedShown() {
        themeRepository.analytics().trackEvent("antivirus_update_failed_popup_shown", AnalyticsProvider.KINESIS)
    }

    fun onUpdateFailedTryAgainClicked() {
        themeRepository.analytics().trackEvent("antivirus_update_failed_popup_try_again_clicked", AnalyticsProvider.KINESIS)
    }

    /**
     * Sends the same click to both providers, under different event names.
     */
    fun onCancelScanningClicked() {
        themeRepository.analytics().trackEvent("Antivirus Cancel scanning button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics().trackEvent("antivirus_scanning_cancel_clicked", AnalyticsProvider.KINESIS)
    }

    fun onScanningCancelNoClicked() {
        themeRepository.analytics().trackEvent("Antivirus Cancel scanning No, continue button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics().trackEvent("scanning_cancel_popup_no_click", AnalyticsProvider.KINESIS)
    }

    /**
     * Reports the confirmed cancel with how long the scan ran, how far it got and the threats
     * count given by the caller.
     */
    fun onCancelScanningYesClicked(currentScan: CurrentScanData?, threatsCount: Int) {
        val now = System.currentTimeMillis()
        // With no current scan the start falls back to now, so the duration is 0.
        val scanTimestamp = currentScan?.scanTimeStamp ?: now
        // Milliseconds to fractional minutes: 90,000 ms elapsed gives 1.5.
        val durationMinutes = (now - scanTimestamp) / 60_000f

        themeRepository.analytics().trackEvent("Antivirus Cancel scanning Yes button clicked", AnalyticsProvider.AMPLITUDE)
        themeRepository.analytics().trackEventWithProperties(
            "scanning_cancel_popup_yes_click",
            mapOf(
                "event_properties__scan_time" to durationMinutes,
                "event_properties__scanned_files_and_apps" to (currentScan?.index ?: 0),
                "event_properties__scanned_percent" to (currentScan?.percent ?: 0),
                "event_properties__threats_detected" to threatsCount
            ),
            AnalyticsProvider.KINESIS
        )
    }

    fun onScanningCancelPopupShown() {
        themeRepository.analytics().trackEvent("scanning_cancel_popup_shown", AnalyticsProvider.KINESIS)
    }

    fun onScanningScreenShown() {
        themeRepository.analytics().trackEvent("antivirus_scanning_screen_shown", AnalyticsProvider.KINESIS)
    }

    /**
     * Launches in viewModelScope, so the call returns at once and the removal is cancelled with
     * the scope when the ViewModel is cleared.
     */
    fun launchDetailsLoad() {
        viewModelScope.launch {
            antivirusGateway.removeMissingFiles()
        }
    }
}
