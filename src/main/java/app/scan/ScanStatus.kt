package app.scan

/** How the last scan ended: finished or interrupted, with or without threats found. */
enum class ScanStatus {
    COMPLETED,
    COMPLETED_WITH_THREATS,
    NOT_COMPLETED,
    NOT_COMPLETED_WITH_THREATS,
}
