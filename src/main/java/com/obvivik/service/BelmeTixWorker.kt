/*
 * Keeps package-change protection alive as a long-running foreground worker: doWork promotes
 * itself with the protection notification, registers the receiver in its own coroutine scope, and
 * suspends until the work is cancelled.
 */
package com.obvivik.service

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import antivirus.AntivirusGateway
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Real-time protection from Q on, as the unique work "realtime protection": runs until cancelled (stopBelmeTix). */
class BelmeTixWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    override suspend fun getForegroundInfo() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        ForegroundInfo(PROTECTION_NOTIFICATION_ID, protectionNotification(applicationContext), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    } else {
        ForegroundInfo(PROTECTION_NOTIFICATION_ID, protectionNotification(applicationContext))
    }

    override suspend fun doWork(): Result = coroutineScope {
        // Reusing getForegroundInfo gives both entry points the same notification id and service
        // type.
        setForeground(getForegroundInfo())
        val receiver = registerProtection(applicationContext, this, get<AntivirusGateway>())
        try {
            // This suspends forever, so doWork never returns a Result; only cancellation leaves,
            // and the finally block then unregisters the receiver.
            awaitCancellation()
        } finally {
            applicationContext.unregisterReceiver(receiver)
        }
    }
}
