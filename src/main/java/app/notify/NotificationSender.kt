/*
 * Declares the calls for building, posting and checking notifications by id, and for asking the
 * post permission. showNotification and buildNotification take the same content parameters; only
 * showNotification takes an id and defaults its intent to null. An id passed to showNotification
 * is one that isNotificationShown and scheduleNotification can later refer to.
 */
package app.notify

import android.app.Notification
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.app.NotificationCompat

/**
 * Posts the app's local notifications and schedules its reminders.
 */
interface NotificationSender {

    /**
     * launchPageNav is a navigation id resource, and the icons and color are resource ids rather
     * than ARGB values, as the annotations require.
     */
    fun showNotification(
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
        intent: Intent? = null,
    )

    /**
     * The caller supplies an already-registered launcher for the permission string, plus the
     * action to run once the permission is granted.
     */
    fun requestPostPermission(request: ActivityResultLauncher<String>, grantedAction: () -> Unit)

    /**
     * Returns the notification without posting it, so the caller chooses how and under which id it
     * is posted.
     */
    fun buildNotification(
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
        style: NotificationCompat.Style? = null,
        action: NotificationCompat.Action? = null,
    ): Notification

    fun isNotificationShown(notificationId: Int): Boolean

    /** Sets the alarm of the reminder that posts the notification [notificationId] later. */
    fun scheduleNotification(notificationId: Int)
}
