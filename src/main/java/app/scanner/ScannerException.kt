/*
 * Carries a LocalScannerErrorCodes value with an exception, with or without a cause; either
 * constructor sets errorCode once.
 */
package app.scanner

import com.brarilia.renrero.localScanner.LocalScannerErrorCodes

class ScannerException: Exception {

    val errorCode: LocalScannerErrorCodes

    constructor(errorCode: LocalScannerErrorCodes, message: String?, th: Throwable?): super(message, th) {
        this.errorCode = errorCode
    }

    constructor(errorCode: LocalScannerErrorCodes, message: String?): super(message) {
        this.errorCode = errorCode
    }
}
