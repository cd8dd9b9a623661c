/*
 * Implements LocalScanner for a scanner whose initialization failed. It reports FAILED status,
 * returns the same error code from every query, and ignores callbacks.
 */
package app.vdf

import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.localScanner.LocalScanner
import com.brarilia.renrero.localScanner.LocalScannerCallback
import com.brarilia.renrero.localScanner.LocalScannerDetectionResult
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes

internal class FailedLocalScanner(private val errorCode: LocalScannerErrorCodes) :
    LocalScanner {
    override val initErrorCode: LocalScannerErrorCodes get() = errorCode
    override val initStatus: InitStatus get() = InitStatus.FAILED
    /**
     * Each call builds a fresh result that carries only the stored error code, so every scan
     * reports the init failure without scanning anything.
     */
    override fun scan(path: String): LocalScannerDetectionResult {
        val failedResult = LocalScannerDetectionResult()
        failedResult.errorCode = errorCode
        return failedResult
    }

    override fun setScanCallback(cb: LocalScannerCallback) {}
    override fun setUserCallbackData(data: Any) {}
    override fun stop(): LocalScannerErrorCodes = errorCode
}
