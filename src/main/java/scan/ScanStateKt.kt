package scan

import app.scan.ScanState

/** The scan state whose stored code (ScanState.state) this is; null for an unknown code. */
fun Int.toScanState(): ScanState? = ScanState.entries.firstOrNull { it.state == this }
