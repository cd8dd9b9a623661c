/*
 * Schedules a background check when a broadcast arrives. The check needs a network connection.
 * onReceive only builds a one-time request for BrabeRelWorkManager and enqueues it under a fixed
 * unique name.
 */
package com.jaldatra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import org.koin.core.component.KoinComponent

class BrabeRelAlarmManager : BroadcastReceiver(), KoinComponent {


    companion object {}

    override fun onReceive(context: Context, intent: Intent) {
        if (context ==null) return

        val worker = OneTimeWorkRequest.Builder(BrabeRelWorkManager::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        // With KEEP, a new request is dropped while "lto_worker" is still pending or running, so
        // repeated broadcasts never stack duplicate checks.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "lto_worker",
            ExistingWorkPolicy.KEEP,
            worker
        )
    }
}
