package app.scan

/** Where the antivirus scan stands; DISABLE while the antivirus is off. */
enum class ScanState {
    INIT_SCAN,
    SCANNING,
    STOPPING,
    COMPLETED,
    NOT_COMPLETED,
    DISABLE,
}
