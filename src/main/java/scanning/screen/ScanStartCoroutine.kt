package scanning.screen

import android.content.Context
import antivirus.AntivirusGateway
import utils.requireNetwork as checkNetwork
import app.network.NetworkUtils

// Starts the task only when the check passes.
internal suspend fun scanStartCoroutine(
    networkUtils: NetworkUtils,
    scanningViewModel: ScanningViewModel,
    context: Context,
    antivirusGateway: AntivirusGateway
) {
    // When checkNetwork reports false, return early so the scan is never started.
    val netOk = checkNetwork(networkUtils, scanningViewModel, context)
    if (!netOk) return
    antivirusGateway.startScan(null)
}
