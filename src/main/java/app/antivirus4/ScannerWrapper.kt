/*
 * Adapts a LocalScannerController to the ScanResult interface. createInstance hands out instances
 * made by the controller, and scan puts a callback on the given instance before it starts scanning
 * path. Completion goes to onSuccess and errors go to onFailure, each with the callback data and
 * the caller's extra string passed through unchanged.
 */
package app.antivirus4

import app.scanner.api.ScanResult
import com.brarilia.renrero.localScanner.LocalScanner
import com.brarilia.renrero.localScanner.LocalScannerCallback
import com.brarilia.renrero.localScanner.LocalScannerCallbackData
import com.brarilia.renrero.localScanner.LocalScannerController

class ScannerWrapper(private val controller: LocalScannerController) : ScanResult {
    override fun createInstance(): LocalScanner = controller.createInstance()

    override fun scan(
        instance: LocalScanner,
        path: String,
        extra: String?,
        onSuccess: (LocalScannerCallbackData, String?) -> Unit,
        onFailure: (LocalScannerCallbackData, String?) -> Unit
    ) {
        // The callback is installed before instance.scan runs, so a result reported during that
        // call still reaches onSuccess or onFailure.
        instance.setScanCallback(
            object : LocalScannerCallback {
                override fun onScanComplete(callbackData: LocalScannerCallbackData) {
                    onSuccess(callbackData, extra)
                }

                override fun onScanError(callbackData: LocalScannerCallbackData) {
                    onFailure(callbackData, extra)
                }
            }
        )

        instance.scan(path)
    }
}
