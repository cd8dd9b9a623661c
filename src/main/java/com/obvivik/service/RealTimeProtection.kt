package com.obvivik.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import antivirus.AntivirusGateway
import antivirus.notification.AntivirusNotifier
import app.antivirus3.PackageChangeReceiver
import app.config.ScanStatus
import belmetix.startScanService
import com.ralvidor.connect.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The id of the ongoing notification that real-time protection runs under. */
internal const val PROTECTION_NOTIFICATION_ID = 2001

internal fun protectionNotification(context: Context): Notification =
    AntivirusNotifier.buildNotification(
        context, context.getString(R.string.antivirus_protection_notification_title),
        context.getString(R.string.antivirus_protection_notification_text), PROTECTION_NOTIFICATION_ID,
        ScanStatus.REAL_TIME_PROTECTION, isOngoing = true, setOnlyAlertOnce = true
    )

/**
 * Real-time protection while it runs (BelmeTixWorker from Q on, BelmeTixService before): an
 * installed app is handed to the scan service; the threats of a removed app are dropped.
 */
internal fun registerProtection(context: Context, scope: CoroutineScope, antivirusGateway: AntivirusGateway) =
    PackageChangeReceiver(
        installApp = { startScanService(context, "start scan action") },
        removeApp = { scope.launch { antivirusGateway.removeMissingFiles() } },
    ).also {
        context.registerReceiver(it, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
            addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            addDataScheme("package")
        })
    }
