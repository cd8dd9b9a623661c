package com.ixvevel.autoconnect

import analytics.ConnectionTracker
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import autoconnectcore.AutoConnectRepository
import autoconnectcore.GetServerUseCase
import connection.ConnectUseCase
import connection.SessionStore
import connectreason.ConnectReason
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import settings.SettingsRepository
import usecase.NoParams
import usecase.Success
import usecaseasync.executeAsync

class AutoConnectWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), KoinComponent {

    /**
     * Dependencies are fetched from Koin lazily, on first use inside doWork.
     */
    private val primaryService: AutoConnectRepository by lazy { getKoin().get<AutoConnectRepository>() }
    private val configRepository: ConnectUseCase by lazy { getKoin().get<ConnectUseCase>() }
    private val bridge: GetServerUseCase by lazy { getKoin().get<GetServerUseCase>() }
    private val locationTracker: ConnectionTracker by lazy { getKoin().get<ConnectionTracker>() }
    private val sessionStore: SessionStore by lazy { getKoin().get<SessionStore>() }
    private val settingsStore: SettingsRepository by lazy { getKoin().get<SettingsRepository>() }

    override suspend fun doWork(): Result {
        // A missing stored preference ends the work as done rather than as failed.
        val isAutoConnectEnabled =
            primaryService.observeAutoConnectEnabled().first()
                ?: return Result.success()

        if (isAutoConnectEnabled) {
            val vpnSettings = settingsStore.observeSettings().first() ?: return Result.failure()
            val existingSession = primaryService.observeLastSession().first()
            // The previous session is restored before the server is fetched.
            if (existingSession != null) {
                sessionStore.restoreSession(existingSession)
            }

            val getServerList =
                executeAsync(bridge, NoParams()).await()

            // Any result other than Success fails the work, and WorkManager does not retry a
            // failure.
            if (getServerList !is Success)
                return Result.failure()

            // This cast assumes the Success carries a GetServerUseCase.Output; any other type
            // throws.
            val publicServer = (getServerList.data as GetServerUseCase.Output).server

            val call =
                executeAsync(
                    configRepository, ConnectUseCase.Params(
                        publicServer
                    )
                ).await()

            when (call) {
                is Success -> {
                    // The connected flag and the boot-reason tracking happen only after a
                    // successful connect.
                    primaryService.setConnected(true)
                    locationTracker.trackConnect(ConnectReason.AFTER_DEVICE)
                    return Result.success()
                }

                else -> {
                    return Result.failure()
                }
            }
        } else {
            return Result.success()
        }
    }
}
