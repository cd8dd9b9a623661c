package com.brarilia.renrero.localScanner

/**
 * Holds one scan's error code and malware list, which only this module can set.
 */
class LocalScannerDetectionResult {

    var errorCode = LocalScannerErrorCodes.OK
        internal set

    var malwareInfo: ArrayList<LocalScannerMalwareInfo> = ArrayList()
        internal set
}
