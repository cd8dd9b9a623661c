/*
 * Runs a VPN tunnel through a separately bound remote service and reports its state back to the
 * VpnConnection base. connect registers a state listener, binds the service, builds a Profile from
 * the config and hands it to ProfileManager and ProfileSaver. State callbacks are mapped to
 * ConnectionState, stored in status and sent with notifyStatus. disconnect asks the bound service
 * to stop, waits for DISCONNECTED, then drops the listener and the binding.
 */
package com.alrelin.veepnnew.vpncore.ovpn

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.IBinder
import android.os.RemoteException
import he.ConfigEvent
import he.VpnProfile
import app.vpn.service.VpnConnection
import kotlinx.coroutines.delay

internal class OpenVpnClient : VpnConnection() {
    /**
     * Set only by onServiceConnected; while null, disconnect returns at once and stop and
     * updateStatus do nothing.
     */
    private var vpnService: SignUpInteractor? = null

    override suspend fun disconnect() {
        val service = vpnService ?: return
        try {
            service.stopVpn(false)

            // wait until the service reports that the tunnel is down
            while (status != ConnectionState.DISCONNECTED) {
                // status changes only through publishStatus, so this loop ends once the listener
                // maps a state to DISCONNECTED.
                delay(100)
            }
        } catch (e: RemoteException) {
            // A failed remote stop is only logged, not rethrown, and the wait is skipped.
            Country.logError(e)
        }

        // Runs after a RemoteException too, so the listener and the binding are still released.
        unregisterListeners()
        context.unbindService(serviceConnection)
        vpnService = null
    }

    override fun stop() {
        vpnService?.hideNotification()
    }

    /**
     * VpnService.prepare returns null once this app holds VPN permission, so this reflects
     * permission rather than a live tunnel.
     */
    override fun isRunning(): Boolean = VpnService.prepare(context) == null

    override fun updateStatus(status: ConnectionState) {
        vpnService?.updateStatus(status)
    }

    private fun registerListener() = Country.register(stateListener)

    private fun startVpn(profile: VpnProfile) {
        // Binding completes asynchronously, so vpnService is still null when this method returns.
        bindService2()

        val vp: Profile = ProfileBuilder().build(profile.config)

        vp.username = profile.username
        vp.password = profile.password
        // Only non-null options overwrite the values parsed from the config.
        profile.allowAll?.let { vp.allowAll = it }
        profile.allowedApps?.let { vp.allowedApps = it.toHashSet() }

        ProfileManager.getInstance(context).addProfile(vp)
        ProfileSaver.save(vp, context.applicationContext)
    }

    private fun bindService2() {
        val intent = Intent(context, OpenVPNService::class.java)
        intent.action = "de.blinkt.openvpn.START_SERVICE"
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not running.
        context.bindService(intent, serviceConnection, 1)
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            vpnService = SignUpInteractor.SignUpRequest.asInterface(service)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            vpnService = null
        }
    }

    private val stateListener = object : Country.StateListener {
        override fun onStateChanged(remote: String?, localIp: String?, code: Int, status: Keyed?) {
            VpnLogger.logInfo(TAG, "New state: $status")
            // Null states are dropped; for example, LEVEL_NONETWORK becomes DISCONNECTED.
            if (status != null) publishStatus(status.toStatus())
        }

        override fun onConnected(vpnName: String?) {
            VpnLogger.logInfo(TAG, "Connected vpn: $vpnName")
        }
    }

    private fun Keyed.toStatus(): ConnectionState {
        return when (this) {
            Keyed.LEVEL_START,
            Keyed.LEVEL_CONNECTING_SERVER_REPLIED, Keyed.LEVEL_CONNECTING_NO_SERVER_REPLY_YET -> ConnectionState.CONNECTING
            Keyed.LEVEL_CONNECTED -> ConnectionState.CONNECTED
            // Auth failure maps to UNKNOWN, not DISCONNECTED.
            Keyed.LEVEL_AUTH_FAILED, Keyed.UNKNOWN_LEVEL -> ConnectionState.UNKNOWN
            Keyed.LEVEL_VPNPAUSED, Keyed.LEVEL_NOTCONNECTED, Keyed.LEVEL_NONETWORK,
            Keyed.LEVEL_WAITING_FOR_USER_INPUT -> ConnectionState.DISCONNECTED
        }
    }

    private fun unregisterListeners() {
        Country.unregister(stateListener)
        cancelCoroutines()
    }

    private fun publishStatus(status: ConnectionState) {
        this.status = status
        notifyStatus(1000, statusText())
    }

    override suspend fun connect(config: ConfigEvent?) {
        super.connect(config)
        if (status != ConnectionState.DISCONNECTED) return

        // Registered before starting, so state changes from the new session reach publishStatus.
        registerListener()
        // The cast fails for null or for any ConfigEvent that is not a VpnProfile.
        startVpn(config as VpnProfile)
    }
}
