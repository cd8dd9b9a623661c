package app.scan

/** The daily scheduled scan: on or off, its time of day, and the alarm's next time in millis. */
data class ScheduledScanSettings(
    val enabled: Boolean,
    val hour: String,
    val minute: String,
    val millis: Long,
)
