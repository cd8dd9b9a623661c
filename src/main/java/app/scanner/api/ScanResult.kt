package app.scanner.api

import com.brarilia.renrero.localScanner.LocalScanner
import com.brarilia.renrero.localScanner.LocalScannerCallbackData

/** The engine's scanner (app.antivirus4.ScannerWrapper): its instances, and a scan of one path. */
interface ScanResult {
    fun createInstance(): LocalScanner
    fun scan(
        instance: LocalScanner,
        path: String,
        extra: String?,
        onSuccess: (LocalScannerCallbackData, String?) -> Unit,
        onFailure: (LocalScannerCallbackData, String?) -> Unit
    )
}
