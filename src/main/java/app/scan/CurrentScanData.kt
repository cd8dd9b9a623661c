package app.scan

/** The progress of the running scan: the item at [index] of [scannableFilesListSize] is [path]. */
data class CurrentScanData(
    val index: Int,
    val path: String,
    val percent: Int,
    val scannableFilesListSize: Int,
    val scanTimeStamp: Long?,
)
