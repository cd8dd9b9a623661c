package com.brarilia.renrero.localScanner

import com.brarilia.renrero.InitStatus

/**
 * Instances come from LocalScannerController.createInstance and are released through
 * removeInstance or clearInstances.
 */
public interface LocalScanner {
    public val initErrorCode: LocalScannerErrorCodes

    public val initStatus: InitStatus

    /**
     * Returns the detections found in the given file.
     *
     * @param filePath The path to the file that should be scanned.
     */
    public fun scan(filePath: String): LocalScannerDetectionResult

    public fun setScanCallback(callback: LocalScannerCallback)

    public fun setUserCallbackData(data: Any)

    /**
     * Terminates the initialized LocalScanner.
     */
    public fun stop(): LocalScannerErrorCodes
}
