package firstscan

import analytics.AnalyticsProvider
import app.base.BaseViewModel

/** The first scan's screen: its dialog and snackbar (the base's), and the events of its steps. */
class FirstScanViewModel : BaseViewModel() {
    private fun track(event: String) = themeRepository.analytics().logEvent(event, AnalyticsProvider.KINESIS)

    fun onScanClick() = track("first_scan_start_clicked")
    fun onStoragePermissionRequired() = track("first_scan_storage_permission_required")
    fun onStorageDialogConfirm() = track("first_scan_storage_dialog_confirmed")
    fun onStorageDialogDismiss() = track("first_scan_storage_dialog_dismissed")
    fun onStoragePermissionGranted() = track("first_scan_storage_permission_granted")
}
