package app.config

/** What an antivirus notification tells of; each opens its own antivirus screen. */
enum class ScanStatus {
    SCANNING,
    COMPLETED,
    REAL_TIME_PROTECTION,
    THREATS_FOUND,
}
