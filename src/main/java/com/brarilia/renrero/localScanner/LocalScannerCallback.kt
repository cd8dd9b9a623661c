/*
 * Notifies a caller when a scan completes or fails, passing callback data.
 */
package com.brarilia.renrero.localScanner

public interface LocalScannerCallback {
    public fun onScanComplete(callbackData: LocalScannerCallbackData)
    public fun onScanError(callbackData: LocalScannerCallbackData)
}
