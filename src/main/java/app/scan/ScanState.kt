package app.scan

/**
 * Where the antivirus scan stands; DISABLE while the antivirus is off. [state] is the code that
 * the scan settings store.
 */
enum class ScanState(val state: Int) {
    INIT_SCAN(0),
    SCANNING(1),
    STOPPING(2),
    COMPLETED(3),
    NOT_COMPLETED(4),
    DISABLE(5),
}
