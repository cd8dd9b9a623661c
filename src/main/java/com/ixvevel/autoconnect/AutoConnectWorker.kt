/*
 * Runs in the background after a boot and reads the auto-connect flag. When the flag is true, it
 * fetches a server from getServerUseCase, passes that server's location to connectUseCase and then
 * runs connectVpn. A Success records the after-reboot flag and logs an analytics event. A
 * non-Success from either step ends the work as failure.
 */
package com.ixvevel.autoconnect

import analytics.AnalyticsApi
import analytics.AnalyticsProvider
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.autoconnect.AutoConnectGateway as AutoConnectRepository
import app.autoconnect.AutoConnectBase as GetServerUseCase
import app.error.AutoConnectRequest as NoParams
import app.location2.LocationPermissions as ConnectUseCase
import app.result2.Success
import app.vpn2.VpnInteractor
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent

class AutoConnectWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), KoinComponent {

    /**
     * Each dependency is fetched from Koin on its first use inside doWork, not when WorkManager
     * constructs the worker.
     */
    private val autoConnectRepository: AutoConnectRepository by lazy { getKoin().get<AutoConnectRepository>() }
    private val connectUseCase: ConnectUseCase by lazy { getKoin().get<ConnectUseCase>() }
    private val getServerUseCase: GetServerUseCase by lazy { getKoin().get<GetServerUseCase>() }
    private val connectVpn: VpnInteractor by lazy { getKoin().get<VpnInteractor>() }
    private val analyticsApi: AnalyticsApi by lazy { getKoin().get<AnalyticsApi>() }

    override suspend fun doWork(): Result {
        // Only the first value the flow emits is read. A null value ends the job as success
        // without connecting.
        val isAutoConnectEnabled =
            autoConnectRepository.enabledFlow().first()
                ?: return Result.success()

        if (isAutoConnectEnabled) {
            // The sign-in and the VPN settings are kept on the device, so nothing is restored first.
            val serverResult =
                getServerUseCase.execute(NoParams()).await()

            // If the server lookup does not return Success, the work ends as failure and the later
            // connect steps are skipped.
            if (serverResult !is Success)
                return Result.failure()

            val location = serverResult.value.location

            // The auto-connect location becomes the selected one, which the connect role reads.
            connectUseCase.execute(ConnectUseCase.Params(location)).await()
            val connectResult = connectVpn.execute(NoParams()).await()

            when (connectResult) {
                is Success -> {
                    // This flag is set only after a Success connection. The event that follows
                    // sends the location's country code to Amplitude only.
                    autoConnectRepository.setAfterReboot(true)
                    analyticsApi.authService.logEventWithProperty(
                        "Auto-connected at the device launch", "country", location.countryCode,
                        arrayOf(AnalyticsProvider.AMPLITUDE)
                    )
                    return Result.success()
                }

                else -> {
                    return Result.failure()
                }
            }
        } else {
            // A false flag finishes without connecting and reports success.
            return Result.success()
        }
    }
}
