/*
 * Runs one VPN connection attempt as a fixed sequence: read the protocol, get credentials, resolve
 * the selected location, read the key pair, then build a protocol-specific config and hand it to
 * vpnManager. Failure paths return failure(). Most of them first set DISCONNECTED with a reason
 * string and dispatch a connection-failed error. Every config is built through connect or
 * startTunnel, which call buildConfig. buildConfig picks an extension builder by
 * ServerConfig.protocol, and the result is saved through vpnConfigGateway before it is returned.
 * Five collaborators come through the constructor and four more are resolved lazily through Koin.
 */
package app.vpn2

import android.text.TextUtils
import vpnconfig.VpnConfigGateway
import errors.ErrorDispatcher
import vpn.control.ConfigIke
import app.location2.LocationEventSource
import app.profiles.ProfileStore
import app.error.ActionResult
import app.error.AutoConnectRequest
import app.requests.EmptyResponse
import app.requests.Failure
import app.requests.RequestError
import app.requests.RequestState
import app.serverconfig.mapper.Credential
import app.serverconfig.mapper.toExServerRecord
import app.serverconfig.mapper.toServerConfig
import token.TokenGateway
import token.TokenOperation
import app.usecase.UseCase
import app.vpnerrors.VpnErrorMessages
import app.vpnmanager.VpnManager
import app.servers.RegionConfig
import app.servers.RemoteProfile
import app.servers.SealedConfig
import app.servers.ServerGroup
import app.vpnmodel.WgProfile
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.alrelin.api.model.remote.ServerConfig
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.yield
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.VPNState
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * The token gateway and error dispatcher are passed both to TokenOperation and kept here, because
 * execute uses them directly.
 */
class VpnConnectionManager(
    private val errorDispatcher: ErrorDispatcher,
    private val tokenGateway: TokenGateway,
    private val vpnConfigGateway: VpnConfigGateway,
    private val vpnManager: VpnManager,
    private val getSelectedLocationMobileInteractor: LocationEventSource
) : TokenOperation<VpnConnectionManager.Request, EmptyResponse>(tokenGateway, errorDispatcher), KoinComponent {

    /**
     * Koin's inject() is lazy, so each of these four is resolved on first use inside execute or a
     * helper, not at construction.
     */
    private val profileRepository: GetServerConfig by inject()
    private val dataStore: CancelFlowNavigator by inject()
    private val credentialRepository: CredentialFetcher by inject()
    private val keepAliveWorker: ServerRequestSource by inject()

    /**
     * The steps depend on each other: protocol chooses the branch, credential is needed for wg and
     * tcp/udp/ipsec, and the private key becomes the id passed to connect.
     */
    override suspend fun execute(request: Request, requestTag: String): RequestState<EmptyResponse> {
        // An attempt made while already connecting, connected, configuring or reconnecting is
        // first marked RECONNECT, and the connecting signal is sent before any new config is
        // built.
        if (vpnManager.state().isActiveState()) {
            vpnManager.updateState(ConnectionState.RECONNECT, TAG)
            sendConnectingState()
        }
        // yield lets other coroutines run and throws if this coroutine was cancelled, so a
        // cancelled attempt stops between steps.
        yield()
        var protocol: String? = fetchAuthToken()
        // "automatic" is replaced by the stored automatic protocol. If that value is unknown, it
        // later reaches the else branch and ends on the generic "config is null" failure.
        if (protocol == "automatic") {
            protocol = fetchAutomaticProtocol()
        }
        // This path dispatches no error, unlike the credential and location failures below.
        if (protocol == null || TextUtils.isEmpty(protocol)) {
            vpnManager.updateState(ConnectionState.DISCONNECTED, TAG, "protocol is null")
            return failure()
        }
        yield()
        // A saved credential is preferred, and the remote fetch runs only when none is stored.
        var credential: Credential? = vpnConfigGateway.savedCredential().first()
        if (credential == null) {
            credential = fetchAccountInfo()
        }
        if (credential == null) {
            errorDispatcher.dispatch(listOf(RequestError(message = VpnErrorMessages.connectionFailed())))
            vpnManager.updateState(ConnectionState.DISCONNECTED, TAG, "credential is null")
            return failure()
        }
        // Any result that is not an ActionResult is treated the same as a missing location.
        val locationResult = getSelectedLocationMobileInteractor.executeAsync(AutoConnectRequest()).await()
        val location = if (locationResult is ActionResult) locationResult.value.location else null
        if (location == null) {
            errorDispatcher.dispatch(listOf(RequestError(message = VpnErrorMessages.connectionFailed())))
            vpnManager.updateState(ConnectionState.DISCONNECTED, TAG, "location is null")
            return failure()
        }
        // The public key is derived from the private key. The private key is also what connect
        // receives as id, and for WireGuard it becomes the second WgProfile argument.
        val privateKey = vpnConfigGateway.privateKey().first()
        val publicKey = vpnConfigGateway.publicKey(privateKey).first()
        val sealedConfig: SealedConfig?
        when (protocol) {
            "wg" -> {
                vpnManager.updateState(ConnectionState.CONFIGURATION, TAG)
                val regionConfig = request.config
                // Picks a random usable server domain. No region, no server list, or only blank
                // domains all give null, so sealedConfig is null.
                val domain = if (regionConfig != null) domains(regionConfig)?.randomOrNull() else null
                sealedConfig = if (!domain.isNullOrEmpty()) {
                    connectWireGuard(credential.username, credential.password, domain, publicKey, privateKey)
                } else {
                    null
                }
                // If the state became DISCONNECTED while the server config was being fetched, the
                // attempt stops here without dispatching an error.
                if (vpnManager.state() == VPNState.DISCONNECTED) {
                    return failure()
                }
            }

            "sws" -> {
                // Shadowsocks uses the ServerConfig from the request as is. buildConfig dispatches
                // on that config's own protocol field, so it must be "sws" to reach
                // resolveSwsConfig.
                val shadowSocksConfig = request.shadowSocksVpnConfig
                sealedConfig = if (shadowSocksConfig != null) {
                    startTunnelAsync(shadowSocksConfig, privateKey).await()
                } else {
                    null
                }
            }

            "tcp", "udp", "ipsec" -> {
                val regionConfig = request.config
                sealedConfig = if (regionConfig != null) {
                    connectWithRegionConfig(protocol, credential, privateKey, regionConfig)
                } else {
                    null
                }
            }

            else -> sealedConfig = null
        }
        // On success the token status is set to "VALID" before connecting, and execute returns as
        // soon as vpnManager.connect returns.
        if (sealedConfig != null) {
            tokenGateway.updateTokenStatus("VALID")
            vpnManager.connect(sealedConfig)
            return success(EmptyResponse())
        }
        // All branches that produced no config end here, including an unknown protocol.
        sendConnectingState()
        vpnManager.updateState(ConnectionState.DISCONNECTED, TAG, "config is null")
        errorDispatcher.dispatch(listOf(RequestError(message = VpnErrorMessages.connectionFailed())))
        return failure()
    }

    private suspend fun connectWithRegionConfig(
        protocol: String,
        credential: Credential?,
        privateKey: String,
        regionConfig: RegionConfig
    ): SealedConfig? {
        // Routing mode 0 means route-all. The same mode picks the exclusion list: mode 0 uses the
        // IPv4 list, any other mode uses the IPv6 list, and with IPv6 disabled no list is passed.
        val routeAll = vpnConfigGateway.routingMode().first() == 0
        val excludedNetworks = if (vpnConfigGateway.ipv6Enabled().first()) {
            if (vpnConfigGateway.routingMode().first() != 0)
                vpnConfigGateway.excludedIpv6().first()
            else vpnConfigGateway.excludedIpv4().first()
        } else null
        val bypassApps = if (vpnConfigGateway.bypassEnabled().first())
            vpnConfigGateway.bypassList().first() else null
        // execute has already rejected a null credential, so this check only matters for other
        // callers.
        if (credential == null) {
            return null
        }
        // A null from toServerConfig is passed back as null, which execute reports as "config is
        // null".
        val config = toServerConfig(
            regionConfig,
            credential.username,
            credential.password,
            protocol,
            excludedNetworks,
            routeAll,
            bypassApps,
            "",
            null
        ) ?: return null
        return connect(config, privateKey)
    }

    private suspend fun connectWireGuard(
        username: String,
        password: String,
        domain: String,
        publicKey: String,
        privateKey: String
    ): SealedConfig? {
        // The fetched config is changed in place so that buildConfig dispatches on "wg" and the
        // built profile carries these credentials and this domain.
        return when (val result = profileRepository.executeAsync(
            GetServerConfig.Request2(username, password, publicKey, domain)
        ).await()) {
            is ActionResult -> {
                result.value.config.username = username
                result.value.config.password = password
                result.value.config.protocol = "wg"
                result.value.config.domain = domain
                connect(result.value.config, privateKey)
            }

            is Failure -> {
                // The failure is reported here and null is returned. execute then either stops at
                // its DISCONNECTED check or takes the generic failure path, which dispatches a
                // second error.
                errorDispatcher.dispatch(result.value)
                null
            }
        }
    }

    private suspend fun fetchAuthToken(): String? {
        // The protocol comes from the protocol field of this result. A Failure gives null without
        // dispatching anything, and execute then disconnects on "protocol is null".
        return when (val response = dataStore.executeAsync(AutoConnectRequest()).await()) {
            is ActionResult -> response.value.protocol
            is Failure -> null
        }
    }

    private suspend fun fetchAutomaticProtocol(): String? {
        return vpnConfigGateway.automaticProtocol().first()
    }

    private suspend fun fetchAccountInfo(): Credential? {
        // On Failure the error is dispatched here, and execute dispatches its own
        // connection-failed error after that.
        return when (val response = credentialRepository.executeAsync(CredentialFetcher.Request()).await()) {
            is ActionResult -> response.value.credential
            is Failure -> {
                errorDispatcher.dispatch(response.value)
                null
            }
        }
    }

    private suspend fun sendConnectingState() {
        // Waits until the request with true has finished, so the caller continues only after the
        // signal is handled.
        keepAliveWorker.executeAsync(ServerRequestSource.Request(true))
            .await()
    }

    /** Non-empty server domains of the region, or null when the region has no server list. */
    private fun domains(regionConfig: RegionConfig?): List<String>? {
        // A null domain becomes "" and is then dropped, so [a, null, ""] gives [a].
        return regionConfig?.servers
            ?.map { it.domain ?: "" }
            ?.filter { it.isNotEmpty() }
    }

    private suspend fun buildConfig(config: ServerConfig, id: String): SealedConfig {
        // Dispatches on the config's own protocol, not on the one execute chose. "ipsec" shares
        // the OpenVPN-style builder with http/https, and any other value throws RuntimeException.
        return when (config.protocol) {
            "xorTcp", "xorUdp", "tcp", "udp" ->
                config.buildSimpleConfig()

            "wg" ->
                config.resolveWgConfig(id)

            "sws" ->
                config.resolveSwsConfig()

            "http", "https", "ipsec" ->
                config.buildOvpnConfig()

            else -> throw RuntimeException("Error from parsing vpn config response")
        }
    }

    private suspend fun connect(config: ServerConfig, id: String): SealedConfig {
        // Stops before building when the current Job is gone or inactive. The built config is
        // saved and then returned directly, without being read back.
        ensureActive(coroutineContext)
        val sealedClass = buildConfig(config, id)
        vpnConfigGateway.saveConfig(sealedClass)
        return sealedClass
    }

    private fun ServerConfig.buildOvpnConfig(): ServerGroup {
        // A config without addresses gives an empty group with a blank ip.
        val addresses = addresses ?: return ServerGroup("", emptyList())
        val ip = this.ip
        // Each address becomes one ConfigIke with the same credentials and split settings. The !!
        // operators throw NullPointerException when username or password is null.
        val remotes = addresses.map { host ->
            ConfigIke(
                host,
                username!!,
                password!!,
                apps,
                enableSplit,
                adBlockerDns
            )
        }

        return ServerGroup(ip, remotes)
    }

    private suspend fun ServerConfig.resolveSwsConfig(): SealedConfig {
        // Same rule as the other builders: mode 0 selects the IPv4 exclusions and any other mode
        // selects IPv6, and only when IPv6 is enabled.
        val isRuFilterEnabled = vpnConfigGateway.routingMode().first() == 0
        val ignoreDnsList = if (vpnConfigGateway.ipv6Enabled().first()) {
            if (isRuFilterEnabled)
                vpnConfigGateway.excludedIpv4().first()
            else vpnConfigGateway.excludedIpv6().first()
        } else null
        // Read here as well, though the shadowsocks profile does not use it.
        val bypassApps = if (vpnConfigGateway.bypassEnabled().first())
            vpnConfigGateway.bypassList().first() else null
        return toExServerRecord(
            Profile().apply {
                D(isRuFilterEnabled)
                F(true)
                // The exclusion list is joined one entry per line, and an absent list gives "".
                O(ignoreDnsList?.joinToString("\n") ?: "")
                G(this@resolveSwsConfig.domain!!)
                Q(false)
                S(this@resolveSwsConfig.encryption!!)
                T("")
                W(this@resolveSwsConfig.password?.trim() ?: "")
                // For example, path /p, host h and plugin_tls 1 give
                // "v2ray;path=/p;loglevel=debug;host=h;tls". Any other tls value leaves the tail
                // empty.
                X(
                    "v2ray;" +
                            "path=${plugin_path};" +
                            "loglevel=debug;" +
                            "host=${plugin_host};" +
                            (if (plugin_tls?.toInt() == 1) "tls" else "")
                )
                // True only when there is at least one exclusion entry.
                Z(!ignoreDnsList.isNullOrEmpty())
                b0(dns?.firstOrNull() ?: "0.0.0.0")
                // remotePort comes from port!!, which throws when the config has no port.
                remotePort = port!!
                d0("all")
                f0(0L)
                subscription = Profile.SubscriptionStatus.UserConfigured
                h0(0L)
                j0(null)
                k0(false)
                l0(0L)
            }.let { profile ->
                ProfileManager.createProfile(profile).apply {
                    ProfileStore.register(f())
                    C()
                }
            },
            ip,
            if (vpnConfigGateway.routingMode().first() == 0)
                vpnConfigGateway.excludedIpv4().first()
            else
                vpnConfigGateway.excludedIpv6().first(),
            vpnConfigGateway.routingMode().first()
        )
    }

    /**
     * A non-empty ad-blocker DNS replaces the regular dns, and an empty or null one falls back to
     * dns.
     */
    private suspend fun ServerConfig.resolveWgConfig(id: String): WgProfile {
        return WgProfile(
            publicKey,
            id,
            endpoint,
            adBlockerDns?.takeIf { it.isNotEmpty() } ?: dns,
            address,
            port,
            if (vpnConfigGateway.ipv6Enabled().first()) {
                if (vpnConfigGateway.routingMode().first() == 0)
                    vpnConfigGateway.excludedIpv4().first()
                else vpnConfigGateway.excludedIpv6().first()
            } else null,
            vpnConfigGateway.routingMode().first(),
            username,
            password,
            domain
        )
    }

    private fun ServerConfig.buildSimpleConfig(): RemoteProfile {
        // username, password and config must be present (!! throws otherwise), while missing
        // addresses become an empty list.
        return RemoteProfile(
            username!!,
            password!!,
            addresses ?: emptyList(),
            config!!,
            ip,
            this.apps,
            this.enableSplit,
            this.adBlockerDns
        )
    }

    // Started lazily; runs only once awaited.
    private fun startTunnelAsync(config: ServerConfig, id: String): Deferred<SealedConfig> {
        // A GlobalScope coroutine has its own Job, not the caller's, so the ensureActive check in
        // startTunnel tests that Job.
        return GlobalScope.async(start = CoroutineStart.LAZY) {
            startTunnel(config, id)
        }
    }

    private suspend fun startTunnel(config: ServerConfig, id: String): SealedConfig {
        ensureActive(coroutineContext)
        val sealedClass = buildConfig(config, id)
        vpnConfigGateway.saveConfig(sealedClass)
        // Unlike connect, this returns the config read back from the gateway, and it throws
        // CancellationException when nothing was stored.
        return vpnConfigGateway.savedConfig().first() ?: throw CancellationException("Config = null")
    }

    private fun VPNState.isActiveState(): Boolean {
        // DISCONNECTED and any other state not listed count as inactive, so no RECONNECT is
        // signalled for them.
        return this == VPNState.CONNECTING ||
                this == VPNState.CONNECTED ||
                this == VPNState.CONFIGURATION ||
                this == VPNState.RECONNECT
    }

    private fun ensureActive(coroutineContext: CoroutineContext) {
        val job = coroutineContext[Job]
        // A context with no Job is treated as cancelled too. On the JVM this exception type is the
        // one coroutines treat as cancellation.
        if (job == null || !job.isActive) {
            throw CancellationException("Terminated")
        }
    }

    /**
     * config is used by the wg and tcp/udp/ipsec branches and shadowSocksVpnConfig by the sws
     * branch. When the branch's field is null, that branch gives no config.
     */
    data class Request(
        val config: RegionConfig? = null,
        val shadowSocksVpnConfig: ServerConfig? = null
    ) : UseCase.Request
}
