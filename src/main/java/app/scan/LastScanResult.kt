package app.scan

/** The outcome of the last scan, stored as JSON by the scan settings. */
data class LastScanResult(
    val status: ScanStatus,
    val isFullDeviceScan: Boolean,
    val scanFinishedTime: Long,
    val scannedApksCount: Int,
    val threatsCount: Int,
    val scanProgress: Float = 0f,
    val scannedFilesCount: Int = 0,
)
