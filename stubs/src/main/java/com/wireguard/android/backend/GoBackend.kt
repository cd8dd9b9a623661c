package com.wireguard.android.backend

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.alrelin.veepnnew.services.BaseVpnService
import com.wireguard.config.Config

/**
 * Stand-in for the app's modified WireGuard GoBackend (the served com.wireguard.android:tunnel
 * has no constructor taking the activity and the notification's Disconnect action, and its Go
 * engine is native). It keeps the state of each tunnel it is given; a tunnel goes UP only with a
 * config that has a peer with an endpoint. As the engine does on a device, a tunnel that comes up
 * has Android start the app's VPN service, [VpnService], and waits a short while for it (the
 * stand-in goes on without it after that); once no tunnel is up the service is stopped. The
 * service shows the tunnel's notification with the Disconnect action.
 */
class GoBackend(
    private val context: Context,
    private val activityClass: Class<*>,
    private val disconnectAction: NotificationCompat.Action,
) : Backend {
    fun interface AlwaysOnCallback {
        fun alwaysOnTriggered()
    }

    private val states = mutableMapOf<String, Tunnel.State>()

    init {
        backend = this
    }

    override fun getRunningTunnelNames(): Set<String> = states.filterValues { it == Tunnel.State.UP }.keys

    override fun getState(tunnel: Tunnel): Tunnel.State = states[tunnel.name] ?: Tunnel.State.DOWN

    override fun getStatistics(tunnel: Tunnel): Statistics = Statistics()

    override fun getVersion(): String = "stand-in"

    override fun isAlwaysOn(): Boolean = false

    override fun isLockdownEnabled(): Boolean = false

    override fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        val wanted = if (state == Tunnel.State.TOGGLE) {
            if (getState(tunnel) == Tunnel.State.UP) Tunnel.State.DOWN else Tunnel.State.UP
        } else state
        val reached = if (wanted == Tunnel.State.UP && config?.peers?.any { it.endpoint.isPresent } != true) {
            Tunnel.State.DOWN
        } else wanted
        val service = Intent(context, VpnService::class.java)
        if (reached == Tunnel.State.UP) {
            context.startService(service)
            VpnService.awaitRunning(2_000)
        }
        states[tunnel.name] = reached
        if (getRunningTunnelNames().isEmpty()) context.stopService(service)
        tunnel.onStateChange(reached)
        return reached
    }

    /** The tunnel's Android VPN service; the running one is [current]. */
    open class VpnService : BaseVpnService() {
        override fun onCreate() {
            super.onCreate()
            synchronized(lock) {
                running = this
                lock.notifyAll()
            }
        }

        override fun onDestroy() {
            if (running === this) running = null
            super.onDestroy()
        }

        companion object {
            private val lock = Object()

            @Volatile
            private var running: VpnService? = null

            fun current(): VpnService? = running

            internal fun awaitRunning(millis: Long) {
                val until = System.currentTimeMillis() + millis
                synchronized(lock) {
                    while (running == null) lock.wait((until - System.currentTimeMillis()).takeIf { it > 0 } ?: return)
                }
            }

            fun stop(service: VpnService) {
                service.stopForeground(STOP_FOREGROUND_REMOVE)
                service.stopSelf()
            }

            /** Shows [text] as the tunnel's ongoing notification, with the Disconnect action. */
            fun showNotification(service: VpnService, text: String) {
                val owner = backend ?: return
                val manager = service.getSystemService(NotificationManager::class.java)
                manager?.createNotificationChannel(NotificationChannel("wireguard", "WireGuard", NotificationManager.IMPORTANCE_LOW))
                val open = PendingIntent.getActivity(service, 0, Intent(service, owner.activityClass), PendingIntent.FLAG_IMMUTABLE)
                val notification = NotificationCompat.Builder(service, "wireguard")
                    .setContentText(text)
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setOngoing(true)
                    .setContentIntent(open)
                    .addAction(owner.disconnectAction)
                    .build()
                service.startForeground(2048, notification)
            }
        }
    }

    companion object {
        private var backend: GoBackend? = null

        private var alwaysOnCallback: AlwaysOnCallback? = null

        @JvmStatic
        fun setAlwaysOnCallback(callback: AlwaysOnCallback) {
            alwaysOnCallback = callback
        }
    }
}
