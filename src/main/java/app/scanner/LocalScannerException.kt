/*
 * An exception that carries a LocalScannerErrorCodes value with its message. Both constructors set
 * the code, and only one of them also keeps a cause.
 */
package app.scanner

import com.brarilia.renrero.localScanner.LocalScannerErrorCodes

class LocalScannerException : Exception {
    val errorCode: LocalScannerErrorCodes

    constructor(code: LocalScannerErrorCodes, message: String?, cause: Throwable?) : super(message, cause) {
        errorCode = code
    }

    constructor(code: LocalScannerErrorCodes, message: String?) : super(message) {
        errorCode = code
    }
}
