/*
 * Collects the outcome of scanning one file: its path, caller data passed through unchanged, the
 * malware entries found, and an error code that starts at OK. The adders are private, so from
 * Kotlin these results can only be filled inside this class.
 */
package com.brarilia.renrero.localScanner

data class LocalScannerCallbackData(
    var filePath: String,
    var userCallbackData: Any? = null
) {

    val malwareInfos: ArrayList<LocalScannerMalwareInfo> = ArrayList()
    var errorCode = LocalScannerErrorCodes.OK
        private set

    private fun addMalwareInfo(
        threat: String,
        path: String,
        category: String,
        applicationFlags: String
    ) {
        malwareInfos.add(
            LocalScannerMalwareInfo(threat, path, category, applicationFlags)
        )
    }

    private fun setErrorCode(errorCode: Int) {
        this.errorCode = LocalScannerErrorCodes.getByValue(errorCode)
    }

    /**
     * Resets the path, the entries and the code but keeps userCallbackData, so the object can be
     * reused for another file.
     */
    internal fun clear() {
        filePath = ""
        malwareInfos.clear()
        errorCode = LocalScannerErrorCodes.OK
    }
}
