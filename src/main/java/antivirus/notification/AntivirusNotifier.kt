/*
 * Builds, posts and cancels the app's scan-status notifications; tapping one opens a deep link
 * into the app. showNotification hands its arguments to buildNotification and posts the result
 * under the caller's notificationId, and cancelNotification removes it by that same id. Each build
 * registers the channel group and the channel before it creates the builder. That way the channel
 * id the builder uses already exists when the notification is posted.
 */
package antivirus.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.config.ScanStatus
import app.res.AntivirusColors
import app.res.DrawableIds
import app.res.LargeIconIds

object AntivirusNotifier {

    /**
     * The id must be the notificationId given to showNotification; cancelling an id that is not
     * showing does nothing.
     */
    fun cancelNotification(context: Context, id: Int) {
        with(NotificationManagerCompat.from(context)) {
            cancel(id)
        }
    }

    // The channel is always created with high importance; the importance argument is not applied.
    fun buildNotification(
        context: Context, title: String, message: String, requestCode: Int,
        type: ScanStatus,
        isOngoing: Boolean,
        setOnlyAlertOnce: Boolean,
        importance: Int = NotificationManager.IMPORTANCE_HIGH
    ): Notification {
        // The when is used as a value with no else branch, so a new ScanStatus case will not
        // compile until it gets a link here. SCANNING, COMPLETED and REAL_TIME_PROTECTION share
        // the status link, and only THREATS_FOUND gets the threats link.
        val url = when(type) {
            ScanStatus.SCANNING, ScanStatus.COMPLETED, ScanStatus.REAL_TIME_PROTECTION -> "deeplink://antivirus-status"
            ScanStatus.THREATS_FOUND -> "deeplink://antivirus-threats-found"
        }
        val resultIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The parent stack of the activity that handles the link is added, so Back from it returns
        // through its declared parents. With FLAG_IMMUTABLE the receiver cannot change the intent,
        // and equal intents with the same requestCode resolve to the same PendingIntent.
        val resultPendingIntent = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(resultIntent)

            getPendingIntent(
                requestCode,
                PendingIntent.FLAG_IMMUTABLE
            )
        }

        // decodeResource returns null when the resource cannot be decoded, so the large icon is
        // set only in the null check further down.
        val bitmap = BitmapFactory.decodeResource(context.resources, LargeIconIds.notificationLargeIcon)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a group or channel whose id already exists only updates it, so this call is
        // repeated on every build without making duplicates.
        notificationManager.createNotificationChannelGroup(
            NotificationChannelGroup(
                "antivirus_group",
                "antivirus"
            )
        )

        val channel = NotificationChannel(
            "antivirus_service_channel",
            "Antivirus Notifications",
            NotificationManager.IMPORTANCE_HIGH
        )
        channel.enableLights(false)
        // VISIBILITY_SECRET keeps these notifications off a secure lock screen entirely.
        channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
        notificationManager.createNotificationChannel(channel)

        // This id must match the channel created above, or on Android 8 and later the notification
        // is not shown.
        val notificationBuilder = NotificationCompat.Builder(
            context,
            "antivirus_service_channel"
        )
            .setContentTitle(StringBuilder(title).toString())
            .setContentText(message)
            .setSmallIcon(DrawableIds.notificationIcon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setTimeoutAfter(0)
            .setOnlyAlertOnce(setOnlyAlertOnce)
            .setContentIntent(resultPendingIntent)
            .setOngoing(isOngoing)
            .setAutoCancel(true)

        bitmap?.let {
            // A decoded bitmap of any size is scaled to exactly 128 by 128 pixels without
            // filtering.
            val bitmapIcon = Bitmap.createScaledBitmap(it, 128, 128, false)
            notificationBuilder.setLargeIcon(bitmapIcon)
        }

        notificationBuilder.setColor(context.resources.getColor(AntivirusColors.notificationColor))
        return notificationBuilder.build()
    }

    /**
     * Posting again with the same notificationId replaces the earlier notification. When
     * setOnlyAlertOnce is true, such an update does not sound or vibrate again.
     */
    fun showNotification(
        context: Context, title: String, message: String, notificationId: Int, requestCode:Int,
        type: ScanStatus,
        isOngoing: Boolean,
        setOnlyAlertOnce:Boolean,
        importance: Int = NotificationManager.IMPORTANCE_HIGH,
    ) {
        val notification = buildNotification(context,title,message,requestCode,type,isOngoing,setOnlyAlertOnce,importance)

        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, notification)
        }
    }

}
