/*
 * Keeps package-change protection alive in a foreground service. A start command other than "stop"
 * shows the protection notification and registers the receiver at most once. onDestroy unregisters
 * that receiver and cancels the IO scope its removal jobs run in.
 */
package com.obvivik.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import antivirus.AntivirusGateway
import app.antivirus3.PackageChangeReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.koin.android.ext.android.get

/** Real-time protection before Q, as a foreground service: "start" and "stop" actions. */
class BelmeTixService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var receiver: PackageChangeReceiver? = null

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "stop") {
            stopSelf()
            return START_NOT_STICKY
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(PROTECTION_NOTIFICATION_ID, protectionNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(PROTECTION_NOTIFICATION_ID, protectionNotification(this))
        }
        // The null check stops repeated start commands from registering a second receiver, so
        // onDestroy unregisters the only one.
        if (receiver == null) receiver = registerProtection(this, scope, get<AntivirusGateway>())
        // After a kill the system may restart the service with a null intent, which the null-safe
        // action check treats as a start.
        return START_STICKY
    }

    override fun onDestroy() {
        receiver?.let { unregisterReceiver(it) }
        scope.cancel()
        super.onDestroy()
    }
}
