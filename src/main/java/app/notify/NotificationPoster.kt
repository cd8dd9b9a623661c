/*
 * Builds and posts the app's notifications and creates their channel group and channel on first
 * use. Where a tap leads depends on whether this process is in the foreground. showNotification
 * posts what buildNotification returns, so every notification it sends gets the same channel and
 * tap-intent setup. The class also checks the notification permission, schedules a reminder
 * broadcast and looks up active notifications by id.
 */
package app.notify

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.jaldatra.BrabeRelAlarmManager

import kotlin.reflect.KClass

/**
 * klass is the activity that every tap intent targets, with the uri as the intent's data.
 */
class NotificationPoster(
    private val context: Context,
    private val klass: KClass<*>,
) : NotificationSender {

    override fun showNotification(
        title: String,
        message: String,
        notificationId: Int,
        @IdRes launchPageNav: Int,
        notificationInfo: NotificationInfo,
        uri: Uri,
        ongoing: Boolean,
        onlyAlertOnce: Boolean,
        @DrawableRes largeIconRes: Int,
        @DrawableRes smallIconRes: Int,
        @ColorRes color: Int,
        intent: Intent?,
    ) {
        // Posting again under the same notificationId replaces the notification already shown with
        // that id. On API 33 and up nothing appears without POST_NOTIFICATIONS, which
        // requestPostPermission asks for.
        NotificationManagerCompat.from(context)
            .notify(
                notificationId,
                buildNotification(
                    title,
                    message,
                    launchPageNav,
                    notificationInfo,
                    uri,
                    ongoing,
                    onlyAlertOnce,
                    largeIconRes,
                    smallIconRes,
                    color,
                    intent
                )
            )
    }

    override fun requestPostPermission(request: ActivityResultLauncher<String>, grantedAction: () -> Unit) {
        // Below API 33 the permission needs no runtime grant, so grantedAction runs at once. On 33
        // and up it runs here only when the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                grantedAction()
            } else {
                // grantedAction is not run on this path; the launcher's result callback decides
                // what follows the user's answer.
                request.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            grantedAction()
        }
    }

    override fun buildNotification(
        title: String,
        message: String,
        @IdRes launchPageNav: Int,
        notificationInfo: NotificationInfo,
        uri: Uri,
        ongoing: Boolean,
        onlyAlertOnce: Boolean,
        @DrawableRes largeIconRes: Int,
        @DrawableRes smallIconRes: Int,
        @ColorRes color: Int,
        intent: Intent?,
        style: NotificationCompat.Style?,
        action: NotificationCompat.Action?,
    ): Notification {
        // In the foreground the tap opens the activity on the current task. Otherwise a stack with
        // the manifest-declared parents is built, so Back leads up through them.
        val pendingIntent = if (isAppInForeground(context)) {
            val notificationIntent =
                Intent(Intent.ACTION_VIEW, uri, context, klass.java)
            notificationIntent.flags = 0

            // Every foreground tap shares request code 0, and PendingIntent matching ignores
            // extras, so intents that differ only in extras resolve to one PendingIntent. API 31
            // and up requires a mutability flag.
            PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            val notificationIntent =
                Intent(Intent.ACTION_VIEW, uri, context, klass.java)
            notificationIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

            TaskStackBuilder.create(context)
                .run {
                    addNextIntentWithParentStack(notificationIntent)
                    // launchPageNav is the request code, so each destination keeps its own
                    // PendingIntent, and UPDATE_CURRENT refreshes it on reuse.
                    getPendingIntent(
                        launchPageNav,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The group must exist first because the channel below is assigned to it. After the first
        // build, both creations are skipped.
        if (notificationManager.getNotificationChannelGroup(notificationInfo.groupId) == null) {
            notificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(
                    notificationInfo.groupId,
                    notificationInfo.groupName
                )
            )
        }

        // An existing channel id skips creation. Changing the importance, lights or lockscreen
        // visibility here therefore only reaches installs where the channel does not exist yet.
        if (notificationManager.getNotificationChannel(notificationInfo.serviceChannelId) == null) {
            val mChannel = NotificationChannel(
                notificationInfo.serviceChannelId,
                notificationInfo.serviceChannelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            mChannel.group = notificationInfo.groupId
            mChannel.enableLights(false)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(mChannel)
        }

        // PRIORITY_HIGH applies before API 26; from API 26 on, the channel's IMPORTANCE_HIGH
        // decides instead.
        val builder = NotificationCompat.Builder(context, notificationInfo.serviceChannelId)
            .setSmallIcon(smallIconRes)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setOngoing(ongoing)
            .setOnlyAlertOnce(onlyAlertOnce)

        try {
            // An id of 0 means no large icon. A resource that BitmapFactory cannot decode gives
            // null and is skipped, and any exception is only logged, so the notification is still
            // built.
            if (largeIconRes != 0 && BitmapFactory.decodeResource(
                    context.resources,
                    largeIconRes
                ) != null
            ) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconRes))
            }
        } catch (e: Exception) {
            Log.e("NotificationUtil", "Error decoding large icon", e)
        }

        // A value of 0 means no color; any other value is a color resource id, resolved here.
        if (color != 0) {
            builder.setColor(context.getColor(color))
        }

        if (style != null) {
            builder.setStyle(style)
        }
        // The mock-location service's notification carries its stop action.
        if (action != null) builder.addAction(action)

        return builder.build()
    }

    /**
     * The reminder is the limited-time offer's: it fires [REMINDER_DELAY_MILLIS] ahead and its
     * receiver checks again whether the offer is still for the user before posting. Setting it
     * again replaces the pending alarm of the same id.
     */
    override fun scheduleNotification(notificationId: Int) {
        // set is inexact on current Android, so the broadcast may arrive later than the delay.
        // Using notificationId as the request code keeps the alarms for different ids apart.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + REMINDER_DELAY_MILLIS,
            PendingIntent.getBroadcast(
                context,
                notificationId,
                Intent(context, BrabeRelAlarmManager::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    override fun isNotificationShown(notificationId: Int): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // activeNotifications holds only this app's notifications. Only ids are compared, so a
        // tagged notification with the same id also counts as shown.
        val notification = manager.activeNotifications.find { it.id == notificationId }

        return notification != null
    }

    /**
     * On current Android the process list holds only this app's own processes, and only this
     * process at IMPORTANCE_FOREGROUND counts. A null manager or list counts as background and
     * sends buildNotification down the task-stack path.
     */
    fun isAppInForeground(context: Context): Boolean {
        val am = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?) ?: return false

        val procs = am.runningAppProcesses ?: return false

        return procs.any { it.pid == Process.myPid() && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
    }

    companion object {
        const val REMINDER_DELAY_MILLIS = 30_000L
    }
}
