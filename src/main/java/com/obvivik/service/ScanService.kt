package com.obvivik.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import antivirus.AntivirusGateway
import antivirus.notification.AntivirusNotifier
import app.config.ScanStatus
import com.ralvidor.connect.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * The foreground service that a scan runs in; the extra "service_action" names the request. The
 * scanning itself is the antivirus engine's (app.antivirus4.AntivirusManager over the SDK's native
 * scanner), which is not in the build: a start leaves the scan pending (ScanState.INIT_SCAN) for
 * it. Any other action (sign-out) stops the service.
 */
class ScanService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = AntivirusNotifier.buildNotification(
            this, getString(R.string.antivirus_scan_notification_title),
            getString(R.string.antivirus_scan_notification_text), SCAN_NOTIFICATION_ID,
            ScanStatus.SCANNING, isOngoing = true, setOnlyAlertOnce = true
        )
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(SCAN_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(SCAN_NOTIFICATION_ID, notification)
        }
        if (intent?.getStringExtra("service_action") == "start scan action") {
            scope.launch {
                get<AntivirusGateway>().setScanPending(true)
                stopSelf(startId)
            }
        } else {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val SCAN_NOTIFICATION_ID = 2002
    }
}
