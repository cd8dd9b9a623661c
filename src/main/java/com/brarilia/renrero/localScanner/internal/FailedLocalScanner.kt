/*
 * Acts as a LocalScanner for a scanner that failed to initialize. It reports FAILED status, and
 * initErrorCode, scan and stop all return the error given at construction. Both callback setters
 * ignore their argument.
 */
package com.brarilia.renrero.localScanner.internal

import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.localScanner.LocalScanner
import com.brarilia.renrero.localScanner.LocalScannerCallback
import com.brarilia.renrero.localScanner.LocalScannerDetectionResult
import com.brarilia.renrero.localScanner.LocalScannerErrorCodes

class FailedLocalScanner(private val error: LocalScannerErrorCodes) : LocalScanner {

    override val initErrorCode: LocalScannerErrorCodes
        get() = error

    override val initStatus: InitStatus
        get() = InitStatus.FAILED

    override fun scan(path: String): LocalScannerDetectionResult {
        return LocalScannerDetectionResult().apply {
            // The qualifier makes this the scanner's error and not a same-named member of the
            // result that apply uses as receiver.
            errorCode = this@FailedLocalScanner.error
        }
    }

    override fun setScanCallback(cb: LocalScannerCallback) {
    }

    override fun setUserCallbackData(data: Any) {
    }

    override fun stop(): LocalScannerErrorCodes {
        return error
    }

}
