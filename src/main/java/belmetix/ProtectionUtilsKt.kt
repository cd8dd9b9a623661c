/*
 * Starts and stops real-time protection. On Android 10 and later it uses a unique WorkManager job
 * named "realtime protection", and on older releases it sends a start or stop action to a
 * foreground service. startBelmeTix enables the reboot receiver before either path, and
 * scheduleAlarm enables it after setting an alarm. The service path first asks WorkManager whether
 * that job is pending and returns early if it is. Other helpers set or cancel exact broadcast
 * alarms, check packages, files and running scan services, and launch the scan service with an
 * action.
 */
package belmetix

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obvivik.RebootBroadCastReceiver
import com.obvivik.service.BelmeTixService
import com.obvivik.service.BelmeTixWorker
import com.obvivik.service.ScanService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun cancelAlarm(
    context: Context,
    intentToCheck: Intent
) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Request code 0 and FLAG_IMMUTABLE match scheduleAlarm, so an intent that passes filterEquals
    // with the scheduled one yields the same PendingIntent and its alarm is removed.
    val operationInt = PendingIntent.getBroadcast(
        context, 0, intentToCheck,
        PendingIntent.FLAG_IMMUTABLE,

        )

    alarmManager.cancel(operationInt)
}

suspend fun stopBelmeTix(
    context: Context
) {
    // On older releases "stop" goes through startRealTimeService, which also skips sending it
    // while the unique job is running, enqueued or blocked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        WorkManager.getInstance(context).cancelUniqueWork("realtime protection")
    } else {
        startRealTimeService("stop", context)
    }
}

suspend fun isWorkScheduled(
    context: Context
) = withContext(Dispatchers.IO) {
    val workManager = WorkManager.getInstance(context)
    // get() blocks until WorkManager answers, which is why the body runs on the IO dispatcher.
    val statuses = workManager
        .getWorkInfosForUniqueWork("realtime protection")
        .get()
    // Only the first WorkInfo is checked. No work, or a succeeded, failed or cancelled job, gives
    // false.
    if (statuses.isNotEmpty()) {
        val state = statuses[0].state
        state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.BLOCKED
    } else false

}

fun isScanServiceRunning(
    context: Context
): Boolean {
    val manager = ContextCompat.getSystemService(
        context, ActivityManager::class.java
    ) ?: return false
    // Int.MAX_VALUE sets no limit on how many services are returned.
    val runningServices = manager.getRunningServices(Int.MAX_VALUE) ?: return false
    for (serviceInfo in runningServices) {
        // Case-sensitive substring match on the short class name.
        if (serviceInfo.service.shortClassName
                .contains(
                    "com.obvivik.service.ScanService",
                    ignoreCase = false
                )
        ) {
            return true
        }
    }
    return false
}

fun fileExists(
    filePath: String,
): Boolean {
    val file = File(filePath)
    return file.exists()
}

fun isPackageInstalled(
    packageName: String,
    packageManager: PackageManager
): Boolean {
    return try {
        // API 33 and later take the PackageInfoFlags overload, and older releases take the int
        // flags.
        if(Build.VERSION.SDK_INT >= 33)

            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        else packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun deleteFile(path: String): Boolean {
    val file = File(path)
    // Returns false when the file is absent or cannot be removed, without throwing.
    return file.delete()
}

fun setRebootReceiverEnabled(enabled: Boolean, context: Context) {
    val receiver = ComponentName(context, RebootBroadCastReceiver::class.java)

    // The explicit DISABLED state overrides the manifest default, unlike
    // COMPONENT_ENABLED_STATE_DEFAULT.
    val state = if (enabled) {
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    } else {
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    }

    context.packageManager.setComponentEnabledSetting(
        receiver,
        state,
        PackageManager.DONT_KILL_APP // Do not kill the app
    )

}

fun scheduleAlarm(
    alarmTime: Long, intent: Intent,
    context: Context
) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // RTC_WAKEUP reads alarmTime as wall-clock epoch milliseconds and wakes the device. Setting an
    // equal PendingIntent again replaces the earlier alarm.
    alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP,
        alarmTime,
        PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE,
        )
    )

    //enable boot receiver
    setRebootReceiverEnabled(true, context)
}

suspend fun startBelmeTix(context: Context){
    setRebootReceiverEnabled(true, context)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        enqueueProtectionWork(context)
    } else {
        startRealTimeService("start", context)
    }

}

fun enqueueProtectionWork(
    context: Context
) {
    // The version check here makes the call a no-op below Android 10 even without a check in the
    // caller.
    if (Build.VERSION.SDK_INT >= 29) {
        val request = OneTimeWorkRequestBuilder<BelmeTixWorker>()
            .setExpedited(
                OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
            ).build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "realtime protection",
                ExistingWorkPolicy.KEEP,
                request
            )
    }
}

// Starts the foreground service only when no protection work is already scheduled
suspend fun startRealTimeService(
    action: String,
    context: Context
) {
    val workIsScheduled = isWorkScheduled(context)
    if (workIsScheduled) return
    val intent = Intent(context, BelmeTixService::class.java)
    intent.action = action
    context.startForegroundService(intent)

}

fun startScanService(context: Context, action: String, paths: List<String>? = null) {
    val intent = Intent(context, ScanService::class.java)
    // Without paths the scan service scans the whole device.
    paths?.let { intent.putStringArrayListExtra("scan_paths", ArrayList(it)) }
    // ScanService reads the action from the "service_action" extra.
    intent.putExtra("service_action", action)
    context.startForegroundService(intent)
}

fun requestScanService(
    context: Context,
    action: String
) {
    // Same launch as startScanService with no path list.
    val intent = Intent(context, ScanService::class.java)
    intent.putExtra("service_action", action)
    context.startForegroundService(intent)
}
