package com.obvivik.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import antivirus.AntivirusGateway
import antivirus.notification.AntivirusNotifier
import android.os.Environment
import app.antivirus2.AntivirusScanManager
import app.config.ScanStatus
import app.scan.CurrentScanData
import app.scan.FileType
import app.scan.ScanState
import app.scanner.api.AntivirusTask
import app.scanner.api.ScanResult
import com.brarilia.renrero.localScanner.LocalScannerMalwareInfo
import service.AntivirusServiceWrapper
import com.ralvidor.connect.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * The foreground service that a scan runs in; the extra "service_action" names the request. A
 * start marks the scan pending (ScanState.INIT_SCAN) and asks the antivirus engine
 * (app.scanner.api.AntivirusTask) to set itself up and update its definitions; when it hands its
 * scanner on, the installed apps and the files in storage (or the paths of the extra "scan_paths"
 * alone) are scanned one by one, the progress and the threats found stored, and the result
 * reported (AntivirusScanManager). Without the engine's licence the scan stays pending. Any other
 * action (sign-out) stops the service.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(SCAN_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(SCAN_NOTIFICATION_ID, notification)
        }
        if (intent?.getStringExtra("service_action") == "start scan action") {
            scope.launch {
                scan(intent.getStringArrayListExtra("scan_paths"))
                stopSelf(startId)
            }
        } else {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    private suspend fun scan(paths: List<String>?) {
        val gateway = get<AntivirusGateway>()
        // A stop asked for before the scan began ends it there.
        if (gateway.observeScanState().first() == ScanState.STOPPING) {
            gateway.saveScanState(ScanState.NOT_COMPLETED)
            return
        }
        gateway.setScanPending(true)
        var engine: ScanResult? = null
        get<AntivirusTask>().runUpdateCheck { engine = it }
        val scanner = engine ?: return
        val manager = get<AntivirusServiceWrapper>() as AntivirusScanManager
        val apps = packageManager.getInstalledApplications(0).mapNotNull { app ->
            app.publicSourceDir?.let { Triple(FileType.APK, app.packageName, it) }
        }.filter { paths == null || it.third in paths }
        val files = if (paths != null) paths.filter { p -> apps.none { it.third == p } }
            .map { Triple(FileType.FILE, it.substringAfterLast('/'), it) } else Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile }.map { Triple(FileType.FILE, it.name, it.path) }.toList()
        val items = apps + files
        val instance = scanner.createInstance()
        val started = System.currentTimeMillis()
        val found = ArrayList<LocalScannerMalwareInfo>()
        var interrupted = false
        gateway.setScanningInProgress(true)
        coroutineScope {
            for ((index, item) in items.withIndex()) {
                if (gateway.observeScanState().first() == ScanState.STOPPING) {
                    interrupted = true
                    break
                }
                val (type, name, path) = item
                gateway.saveCurrentScanData(CurrentScanData(index + 1, path, (index + 1) * 100 / items.size, items.size, started))
                scanner.scan(instance, path, name, onSuccess = { data, extra ->
                    if (data.malwareInfos.isNotEmpty()) {
                        found.addAll(data.malwareInfos)
                        manager.notifyThreatsFound(this, extra ?: name, path, type, items.size, index, found.size, ArrayList(data.malwareInfos))
                    }
                }, onFailure = { _, _ -> })
            }
            manager.reportScanResult(interrupted, this, found, apps.size, files.size)
        }
        gateway.saveLocalTime(System.currentTimeMillis())
        gateway.saveScanState(if (interrupted) ScanState.NOT_COMPLETED else ScanState.COMPLETED)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val SCAN_NOTIFICATION_ID = 2002
    }
}
