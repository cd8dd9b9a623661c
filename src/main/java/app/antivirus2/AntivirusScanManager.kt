/*
 * Bridges scan events to storage and notifications. It registers receivers for package install,
 * replace and full-removal broadcasts. Threats found in a file are stored through AntivirusGateway
 * and then shown as a notification. A finished or interrupted scan is mapped to a LastScanResult
 * and saved. Threat reports share one mutex, so each store-then-notify pair runs alone, while
 * result reporting runs without it; stopScanning tears down scheduled work, the scan service, the
 * local scanner and the scan alarm in that order.
 */
package app.antivirus2

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import antivirus.notification.AntivirusNotifier
import app.config.ScanStatus as NotificationStatus
import com.ralvidor.connect.R
import app.scan.FileType
import app.scan.LastScanResult
import app.scan.ScanStatus
import app.scanner.api.MalwareInfoMapper
import com.obvivik.ScanAlarm
import com.obvivik.api.model.ScannedFileData
import com.brarilia.renrero.RenreroLibController
import com.brarilia.renrero.localScanner.LocalScannerMalwareInfo
import antivirus.AntivirusGateway
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import belmetix.isScanServiceRunning
import belmetix.isWorkScheduled
import belmetix.requestScanService
import belmetix.stopBelmeTix
import service.AntivirusServiceWrapper

class AntivirusScanManager constructor(
    private val context: Context,
    private val antivirusGateway: AntivirusGateway
) : AntivirusServiceWrapper {

    /**
     * Held across both the gateway insert and the notification in notifyThreatsFound, so
     * concurrent reports through one manager never interleave their store and notify steps.
     */
    private val mutex = Mutex()

    companion object {
        private const val PACKAGE_SCHEME = "package"
        private const val LISTEN_PACKAGE_RECEIVER_PRIORITY = 999
    }

    /**
     * Registers on the context passed in, not the one this manager holds, so the caller controls
     * which context owns the receiver.
     */
    fun registerPackageReceiver(
        receiver: BroadcastReceiver,
        context: Context
    ) {
        val destroyBroadcastFilter =
            IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
                addAction(Intent.ACTION_PACKAGE_REPLACED)
                addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
                // Package broadcasts carry a package: data URI, so without this scheme the filter
                // would match none of the three actions.
                addDataScheme(PACKAGE_SCHEME)
                priority = LISTEN_PACKAGE_RECEIVER_PRIORITY
            }
        context.registerReceiver(receiver, destroyBroadcastFilter)
    }

    /**
     * Filters the reported entries, stores the remainder as one scanned file through the gateway,
     * then posts a non-ongoing threat notification that alerts only once; both steps run in a
     * coroutine on the caller's scope, under the mutex.
     */
    fun notifyThreatsFound(
        coroutineScope: CoroutineScope,
        packageName: String,
        filePath: String,
        fileType: FileType,
        fileSize: Int,
        scanType: Int,
        threatCount: Int,
        malwareInfos: MutableList<LocalScannerMalwareInfo>
    ) {
        // An entry is kept if either its message or its name is non-empty; for example, three
        // entries where one has both blank leave two to store.
        val validMalwares =
            malwareInfos
                .filter { it.message.isNotEmpty() || it.name.isNotEmpty() }
        // With no valid entry nothing is launched, so neither a record nor a notification is
        // created.
        if (validMalwares.isEmpty()) {
            return
        }
        coroutineScope.launch {
            mutex.withLock {
                // This random id goes into the stored record, but the notification below takes its
                // id from the entity the gateway returns.
                val notificationId: Int = Random.nextInt()
                val malwareInfoList =
                    MalwareInfoMapper.toMalwareInfoList(validMalwares as ArrayList<LocalScannerMalwareInfo>)

                val scannedFileData =
                    ScannedFileData(
                        notificationId = notificationId,
                        type = fileType,
                        name = packageName,
                        scannedFilePath = filePath,
                        malwareInfos = malwareInfoList,
                        listSize = fileSize,
                        currentFilePosition = scanType
                    )
                val fileDetailsEntity = antivirusGateway.addScannedFile(scannedFileData)

                AntivirusNotifier
                    .showNotification(
                        context = context,
                        title = context.getString(R.string.threat_notification_title),
                        message = context.getString(R.string.threat_notification_text),
                        notificationId = fileDetailsEntity.notificationId,
                        requestCode = threatCount,
                        type = NotificationStatus.THREATS_FOUND,
                        isOngoing = false,
                        setOnlyAlertOnce = true
                    )
            }
        }
    }

    /**
     * Runs in order: cancel scheduled work if any, pass the running scan service a sign-out
     * reason, call stopAll and then clearInstances on the local scanner controller, and cancel the
     * alarm. The alarm is matched by rebuilding a broadcast PendingIntent with request code 0 and
     * a ScanAlarm intent, so only one created with those same values is cancelled.
     */
    override suspend fun stopScanning() {
        if (isWorkScheduled(context)) {
            stopBelmeTix(context)
        }

        if (isScanServiceRunning(context)) {
            requestScanService(context, "sign out scan action")
        }
        with(RenreroLibController) {
            localScannerController.stopAll()
            localScannerController.clearInstances()
        }

        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, ScanAlarm::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    /**
     * Chooses one of four statuses from whether the scan was interrupted and whether threats were
     * found, then saves the result in a coroutine on the caller's scope.
     */
    fun reportScanResult(
        interrupted: Boolean,
        coroutineScope: CoroutineScope,
        malwareInfo: ArrayList<LocalScannerMalwareInfo>,
        scannedApkCount: Int,
        scannedFileCount: Int
    ) {
        coroutineScope.launch {
            // Example: two threats and interrupted gives NOT_COMPLETED_WITH_THREATS; no threats
            // and not interrupted gives COMPLETED; no threats and interrupted falls through to
            // NOT_COMPLETED.
            val scanStatus =
                if (malwareInfo.isEmpty() && !interrupted) {
                    ScanStatus.COMPLETED
                } else if (malwareInfo.isNotEmpty() && interrupted) {
                    ScanStatus.NOT_COMPLETED_WITH_THREATS
                } else if (malwareInfo.isNotEmpty() && !interrupted) {
                    ScanStatus.COMPLETED_WITH_THREATS
                } else {
                    ScanStatus.NOT_COMPLETED
                }
            // Progress is all or nothing: an interrupted scan reports 0 however far it got, any
            // other scan reports 100.
            val progress = if (interrupted) 0F else 100F
            val lastScanResult =
                LastScanResult(
                    status = scanStatus,
                    isFullDeviceScan = scanStatus != ScanStatus.NOT_COMPLETED,
                    scanFinishedTime = 0L,
                    scannedApksCount = scannedApkCount,
                    threatsCount = malwareInfo.size,
                    scanProgress = progress,
                    scannedFilesCount = scannedFileCount
                )
            antivirusGateway.saveLastScanResult(lastScanResult)
        }
    }
}
