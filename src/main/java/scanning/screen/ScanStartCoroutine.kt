package scanning.screen

import android.content.Context
import connectivity.checkNetwork
import app.network.NetworkUtils
import app.scanner.api.AntivirusTask

// Starts the task only when the check passes.
internal suspend fun scanStartCoroutine(
    networkUtils: NetworkUtils,
    scanningViewModel: ScanningViewModel,
    context: Context,
    antivirusTask: AntivirusTask
) {
    // When checkNetwork reports false, return early so startScan is never reached.
    val netOk = checkNetwork(networkUtils, scanningViewModel, context)
    if (!netOk) return
    antivirusTask.startScan()
}
