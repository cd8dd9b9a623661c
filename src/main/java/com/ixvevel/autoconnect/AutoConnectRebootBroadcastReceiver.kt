/*
 * Listens for the normal and locked boot broadcasts and responds by queuing one background run of
 * AutoConnectWorker. That run waits until a network is connected. Because the work is registered
 * under a fixed unique name, repeated boot broadcasts cannot stack up several runs.
 */
package com.ixvevel.autoconnect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import org.koin.core.component.KoinComponent

class AutoConnectRebootBroadcastReceiver :
    BroadcastReceiver(),
    KoinComponent {

    companion object {}

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action ends here, including a null intent, whose null action matches neither
        // boot action.
        if (intent?.action != android.content.Intent.ACTION_BOOT_COMPLETED &&
            intent?.action != android.content.Intent.ACTION_LOCKED_BOOT_COMPLETED
        ) {
            return
        } else {
            // WorkManager needs a Context to get its instance, so without one nothing can be
            // queued.
            if (context == null) return
            // The connected-network constraint delays the worker until the device is online.
            val workRequest = OneTimeWorkRequest.Builder(
                AutoConnectWorker::class.java
            ).setConstraints(
                constraints = Constraints.Builder()
                    .setRequiredNetworkType(
                        networkType = NetworkType.CONNECTED
                    ).build()
            ).build()
            // KEEP leaves an already pending or running "auto_connect_worker" untouched, so a
            // second boot broadcast adds no new run.
            WorkManager.getInstance(context).enqueueUniqueWork(
                uniqueWorkName = "auto_connect_worker",
                existingWorkPolicy = ExistingWorkPolicy.KEEP,
                request = workRequest
            )
        }
    }
}
