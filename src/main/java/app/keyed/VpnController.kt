/*
 * Runs a WireGuard tunnel as the engine behind BaseVpnEngine. startCoroutines turns a
 * WireGuardConfig into a one-peer Config that routes all IPv4 traffic and brings it up through
 * settings.tunnelManager. After 500 ms it checks stateStore and a ping, then reports CONNECTED or
 * a failure. connect and reportFailure both set the tunnel DOWN and notify listener with code
 * 1003, as DISCONNECTED or UNKNOWN. onStatusChanged maps each state to notification text on the
 * running GoBackend service and saves a connect time or -1 through StorageDao.
 */
package app.keyed

import android.net.VpnService
import app.servers.SealedConfig
import app.servers.WireGuardConfig
import app.storage.StorageDao
import app.vpn.BackendManager
import app.vpn.StringIds
import app.manager.VpnManager
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import com.wireguard.config.Interface
import com.wireguard.config.Peer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import unnamed.ConnectionStatus as VpnState
import vpn.BaseVpnEngine

class VpnController : BaseVpnEngine(), KoinComponent {

    /**
     * The three dependencies are resolved from Koin on first access, not at construction, so the
     * first call that uses one fails if it is not registered.
     */
    private val settings by lazy { get<BackendManager>() }
    private val tunnelManager by lazy { get<StorageDao>() }
    private val stateStore by lazy { get<VpnManager>() }
    /**
     * The write runs on GlobalScope, so non-suspending callers such as onStatusChanged return at
     * once; it is not awaited, and its order against later writes is not fixed.
     */
    private fun scheduleStatusUpdate(time: Long) {
        GlobalScope.launch {
            tunnelManager.setStartRunningVpnService(time)
        }
    }

    /**
     * Blocks the calling thread until one ping finishes. Exit code 0 means a reply came back; any
     * exception, such as a missing binary, yields false. The setting connect.ping.command (a Java
     * system property) replaces the command, e.g. to ping a host of this machine.
     */
    fun isInternetReachable(): Boolean {
        return try {
            val process = Runtime.getRuntime().exec(System.getProperty("connect.ping.command") ?: "/system/bin/ping -c 1 8.8.8.8")
            val returnVal = process.waitFor()
            process.destroy()
            returnVal == 0
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The base implementation runs first; a SealedConfig of any other type does nothing more here.
     */
    override suspend fun startCoroutines(config: SealedConfig) {
        super.startCoroutines(config)

        if (config is WireGuardConfig) {
            val host = config.endpoint
            val port = config.port
            val publicKey = config.publicKey
            val privateKey = config.privateKey
            val address = config.address
            val apps = config.apps
            val appsMode = config.mode
            val dnsServers = config.dns

            // Any missing field stops here before a tunnel is built. apps may be null or
            // empty and is then skipped, but dnsServers must be non-null, even if empty.
            if (host.isNullOrEmpty()
                || port == null
                || publicKey == null
                || privateKey.isNullOrEmpty()
                || address.isNullOrEmpty()
                || dnsServers == null
            ) {
                reportFailure("config is null", "$logTag connect")
                return
            }
            val peer = Peer.Builder()
                .parseAllowedIPs("0.0.0.0/0")
                .parseEndpoint("$host:$port")
                .parsePublicKey(publicKey)
                .build()

            val interfaceBuilder = Interface.Builder()
                .parsePrivateKey(privateKey)
                .parseAddresses(address)

            // Mode 0 keeps the listed apps out of the tunnel; any other mode value routes only the
            // listed apps through it.
            if (apps != null && apps.isNotEmpty()) {
                if (appsMode == 0) {
                    for (app in apps) {
                        interfaceBuilder.excludeApplication(app)
                    }
                } else {
                    for (app in apps) {
                        interfaceBuilder.includeApplication(app)
                    }
                }
            }
            // Each entry is parsed on its own; an empty list builds an interface with no DNS
            // servers.
            for (dns in dnsServers) {
                interfaceBuilder.parseDnsServers(dns)
            }
            val interfaceConfig = interfaceBuilder.build()

            val wgConfig = Config.Builder()
                .setInterface(interfaceConfig)
                .addPeer(peer)
                .build()

            // If tunnelManager is null, no tunnel is created and no error is raised, yet the steps
            // below still run.
            settings.tunnelManager?.createTunnel("assguard", wgConfig)?.setState(
                Tunnel.State.UP)

            // Handle VPN start
            // А вот здесь уже оповещаем, что статус подключения сменился
            delay(500)
            // If stateStore reads DISCONNECTED after the pause, the tunnel just raised is taken
            // down through connect(). Otherwise a blocking ping decides between CONNECTED and
            // reportFailure.
            if (stateStore.getState() != VpnState.DISCONNECTED) {
                if (isInternetReachable()) {
                    currentStatus = ConnectionState.CONNECTED
                    listener?.onStatusChanged(1003, currentStatus, "$logTag connect")
                } else {
                    reportFailure("Not connected to internet", "$logTag connect")
                }
            } else {
                connect()
            }
        }
    }

    /**
     * Takes the tunnel down and reports DISCONNECTED with code 1003 and the stop tag;
     * startCoroutines calls it for teardown.
     */
    override suspend fun connect() {
        settings.tunnelManager?.backendTunnel?.setState(Tunnel.State.DOWN)
        currentStatus = ConnectionState.DISCONNECTED
        listener?.onStatusChanged(1003, currentStatus, "$logTag stop")
    }

    /**
     * VpnService.prepare returns null once the user has granted this app VPN consent, so the
     * result reflects permission, not whether a tunnel is up.
     */
    override fun isActive(): Boolean {
        return VpnService.prepare(context) == null
    }

    /**
     * Stops the running GoBackend service; when none is running, nothing happens.
     */
    override fun disconnect() {
        GoBackend.VpnService.current()?.let { svc ->
            GoBackend.VpnService.stop(svc)
        }
    }

    /**
     * UNKNOWN changes nothing, and neither does any state while no GoBackend service runs: the
     * notification and the stored time stay as they are.
     */
    override fun onStatusChanged(status: ConnectionState) {
        if (status != ConnectionState.UNKNOWN) {
            GoBackend.VpnService.current()?.let { svc ->
                var contentText = ""
                when (status) {
                    ConnectionState.CONNECTED -> {
                        // The current time in milliseconds is saved as the connect time.
                        scheduleStatusUpdate(System.currentTimeMillis())
                        contentText = svc.getString(StringIds.statusConnected)
                    }
                    ConnectionState.DISCONNECTED -> {
                        // On disconnect, -1 replaces the stored connect time.
                        scheduleStatusUpdate(-1L)
                        contentText = svc.getString(StringIds.statusDisconnected)
                    }
                    ConnectionState.CONNECTING, ConnectionState.CONFIGURATION-> {
                        contentText = svc.getString(StringIds.statusConnecting)
                    }
                    ConnectionState.DISCONNECTING ->
                        contentText = svc.getString(StringIds.statusDisconnecting)

                    ConnectionState.RECONNECT ->
                        contentText = svc.getString(StringIds.statusConnecting)

                    else -> {
                        // Any state not listed above throws here, before the notification is
                        // updated.
                        throw RuntimeException("Error vpn state")
                    }
                }

                GoBackend.VpnService.current()?.let { svc ->
                    GoBackend.VpnService.showNotification(svc, contentText)
                }
            }
        }
    }

    /**
     * Failure path shared by startCoroutines: the tunnel goes DOWN, the status becomes UNKNOWN,
     * and the listener gets the message before the title.
     */
    suspend fun reportFailure(title: String, message: String) {
        settings.tunnelManager?.backendTunnel?.setState(Tunnel.State.DOWN)
        currentStatus = ConnectionState.UNKNOWN
        listener?.onStatusChanged(1003, currentStatus, message, title)
    }
}
