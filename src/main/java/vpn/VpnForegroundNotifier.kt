/*
 * Shows the VPN service's foreground notification for each connection state. The notification has
 * a Disconnect action that broadcasts to DisconnectBroadcastReceiver, and tapping it opens the
 * activity given by klass. Each showNotification call rebuilds the notification and calls
 * startForeground with the same id, so the new notification replaces the old one. Reaching
 * CONNECTED also stores the current time through StorageDao. removeNotification cancels the
 * notifications and leaves the foreground state.
 */
package vpn

import actions.VpnActions
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.alrelin.veepnnew.DisconnectBroadcastReceiver
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import icons.IconIds
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.res.ResourceIds
import app.storage.StorageDao
import app.vpn.StringIds
import kotlin.reflect.KClass

internal class VpnForegroundNotifier(
    private val service: Service,
    private val klass: KClass<*>,
    private val vpnConfigRepositoryStore: StorageDao
) : ServiceHandler {

    /**
     * Fixed id, so each startForeground call updates one notification instead of adding another.
     */
    private val notificationId = 1024
    private val channelId = "vpn_service"

    /**
     * connectTime becomes the notification's displayed "when" timestamp.
     */
    private fun buildNotification(context: Context, text: String, connectTime: Long): Notification {
        val intent = Intent(context, DisconnectBroadcastReceiver::class.java)
        intent.action = VpnActions.disconnectAction()

        // Request code 0. The flag is FLAG_MUTABLE on API 31 and higher, and no flags on lower
        // versions.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_MUTABLE.takeIf { Build.VERSION.SDK_INT >= 31 } ?: 0
        )

        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(context.getString(ResourceIds.notificationTitle))
            .setContentText(text)
            .setSmallIcon(IconIds.smallIcon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, IconIds.largeIcon))
            .setOngoing(true)
            .setSubText(null)
            .setWhen(connectTime)
            .setShowWhen(true)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .addAction(NotificationCompat.Action(0, "Disconnect", pendingIntent))
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, klass.java),
                    if (Build.VERSION.SDK_INT < 31) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_MUTABLE
                )
            )

        builder.setCategory("service")
        // Runs on every build. Android treats re-creating a channel with an existing id as an
        // update, which does not change its importance or sound.
        createChannel(context)

        return builder.build()
    }

    private fun createChannel(context: Context) {
        val notificationChannel = NotificationChannel(channelId, "Vpn", NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.description = "Vpn"
        notificationChannel.setSound(null, null)

        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(notificationChannel)
    }

    /**
     * Fire-and-forget on GlobalScope, so the caller does not wait for the write to finish.
     */
    private fun saveConnectTime(connectTime: Long) {
        GlobalScope.launch {
            vpnConfigRepositoryStore.setStartRunningVpnService(connectTime)
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not only this id.
     * stopForeground(true) also drops the foreground notification.
     */
    override fun removeNotification(service: Service) {
        val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        service.stopForeground(true)
    }

    override fun showNotification(service: Service, status: ConnectionState) {
        // For these two states the method returns early, and the notification stays unchanged.
        if (status == ConnectionState.DISCONNECTED || status == ConnectionState.UNKNOWN) return

        // The same timestamp is both saved as the connect time and shown on the notification.
        val currentTimeMillis = System.currentTimeMillis()
        // Any state not listed in this when throws a RuntimeException.
        val notificationText = when (status) {
            ConnectionState.CONNECTED -> {
                saveConnectTime(currentTimeMillis)
                StringIds.statusConnected
            }
            ConnectionState.CONNECTING, ConnectionState.CONFIGURATION, ConnectionState.RECONNECT -> StringIds.statusConnecting
            ConnectionState.DISCONNECTED -> {
                saveConnectTime(-1L)
                StringIds.statusDisconnected
            }
            ConnectionState.DISCONNECTING -> StringIds.statusDisconnecting
            else -> throw RuntimeException("Error vpn state")
        }

        val vpnText = service.getString(notificationText)
        val context = service.applicationContext

        val notification = buildNotification(context, vpnText, currentTimeMillis)

        // On API 34 and higher, startForeground takes a service type, and this code passes
        // SYSTEM_EXEMPTED.
        if (Build.VERSION.SDK_INT >= 34) {
            service.startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED)
        } else {
            service.startForeground(notificationId, notification)
        }
    }
}
