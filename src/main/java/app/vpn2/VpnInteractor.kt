/*
 * Connects the VPN by choosing a protocol, a credential and a location, building a
 * protocol-specific config, saving it through the config gateway and handing it to the VPN
 * manager. The config comes either from a server response or from a region config fetched per
 * protocol and region. execute and tryConnect both stop an active tunnel first and then reach
 * resolveConfigAndStart, which branches on the protocol string. execute sets currentLocation, and
 * the wg and sws paths later read it with !!, so those paths need it set beforehand. connectJob
 * holds the latest async config request, and each new request cancels the previous one.
 */
package app.vpn2

import android.text.TextUtils
import cloaking.CloakingGateway
import vpnconfig.VpnConfigGateway
import errors.ErrorDispatcher
import app.location2.LocationEventSource as GetSelectedLocationMobileInteractor
import app.location2.Location2
import app.manager.VpnManager
import app.result2.ErrorResult as NetworkError
import app.result2.AppResult as NetworkResult
import app.result2.Success as NetworkSuccess
import logging.AppLogs
import app.error.ApiError
import app.result2.AppResult
import app.result2.Completed
import app.error.AutoConnectRequest as EmptyParams
import app.result2.ErrorResult
import app.result2.Success
import app.vpn3.ConnectionManager as TalteRen
import app.serverconfig.mapper.Credential
import app.serverconfig.mapper.toProfileRecord
import app.serverconfig.mapper.toServerConfigWithError
import app.servers.WireGuardConfig as ConfigBundle
import app.servers.RegionConfig
import app.servers.RemoteProfile
import app.servers.SealedConfig
import app.servers.ServerGroup
import token.TokenGateway
import token.TokenOperation
import interactors.StopVpnInteractor
import client.ErrorCodes
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.alrelin.api.model.remote.ServerConfig
import com.alrelin.veepnnew.vpncore.ovpn.ConnectionState
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.yield
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.ConnectionStatus
import vpn.control.ConfigIke
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * Acts as the TalteRen.ConnectionListener, passing itself into every talteRen.connect call. When
 * cloaking is enabled, handle starts a freemium group instead of going through the token-based
 * execute path.
 */
class VpnInteractor(
	private val errorDispatcher: ErrorDispatcher,
	private val tokenGateway: TokenGateway,
	private val vpnConfigGateway: VpnConfigGateway,
	private val vpnManager: VpnManager,
	private val getSelectedLocationMobileInteractor: GetSelectedLocationMobileInteractor,
	private val talteRen: TalteRen,
	private val changeProtocolInteractor: ProtocolSelectionUseCase,
	private val cloakingGateway: CloakingGateway
) : TokenOperation<EmptyParams, Completed>(tokenGateway, errorDispatcher), KoinComponent, TalteRen.ConnectionListener {

	/**
	 * These are resolved lazily through Koin on first use, not through the constructor.
	 */
	private val stopVpnInteractor: StopVpnInteractor by inject()
	private val credentialFetcher: CredentialFetcher by inject()
	private val selectedProtocolInteractor: ProtocolResolver by inject()
	private val wireGuardConfigInteractor: GetServerConfig by inject()

	/**
	 * Assigned only in execute, from the selected-location interactor, and null when that lookup
	 * fails. The sws branch and startWireGuard read it with !!, while getLocalConfig skips
	 * talteRen.connect when it is null.
	 */
	private var currentLocation: Location2? = null
	/**
	 * This is the last deferred from startSwsConnection or startWireGuard. It is cancelled before
	 * each new request, in tryConnect and in stop, which makes the coroutine awaiting it throw
	 * CancellationException.
	 */
	private var connectJob: Deferred<SealedConfig?>? = null

	/**
	 * A context with no Job also throws here, because a null isActive is not equal to true.
	 */
	private fun CoroutineContext.ensureActive() {
		  if (this[Job]?.isActive != true) throw CancellationException("Terminated")
	}

	/**
	 * Only waits for the protocol change to finish; its result is ignored.
	 */
	private suspend fun changeProtocol(protocol: String) {
		  changeProtocolInteractor(ProtocolSelectionUseCase.Request(protocol)).await()
	}

	/**
	 * Maps the protocol string to a builder. For example, "udp" builds a RemoteProfile and "wg"
	 * builds a ConfigBundle. A null or unlisted protocol throws the same RuntimeException. Only
	 * the OpenVPN builder returns null on bad input.
	 */
	private suspend fun createVpnConfig(serverConfig: ServerConfig, privateKey: String): SealedConfig? {
		  return when (serverConfig.protocol ?: throw RuntimeException("Error from parsing vpn config response")) {
				"http", "https", "ipsec" -> createIkeConfig(serverConfig)
				"sws" -> createSwsConfig(serverConfig)
				"wg" -> createWgConfig(serverConfig, privateKey)
				"xorTcp", "xorUdp", "tcp", "udp" -> createOpenVpnConfig(serverConfig)
				else -> throw RuntimeException("Error from parsing vpn config response")
		  }
	}

	/**
	 * Builds one ConfigIke per address, all sharing the same credentials, apps and DNS. The !!
	 * checks on username and password run inside map, so an empty address list never checks them
	 * and yields a group with no configs. Null addresses dispatch an error but still return a
	 * non-null empty ServerGroup, so callers treat it as a built config.
	 */
	private fun createIkeConfig(serverConfig: ServerConfig): ServerGroup {
		  val addresses = serverConfig.addresses
		  return if (addresses != null) {
				val ip = serverConfig.ip
				val configs = addresses.map { address ->
					  val username = serverConfig.username!!
					  val password = serverConfig.password!!
					  val apps = serverConfig.apps
					  val enableSplit = serverConfig.enableSplit
					  val adBlockerDns = serverConfig.adBlockerDns
					  ConfigIke(address, username, password, apps, enableSplit, adBlockerDns)
				}
				ServerGroup(ip, configs)
		  } else {
				val status = ErrorCodes.codeNoConnection()
				val message = "createIkeConfig: Addresses are null for serverConfig = $serverConfig"
				errorDispatcher.dispatch(listOf(ApiError(message = message, status = status)))
				ServerGroup("", emptyList())
		  }
	}

	/**
	 * The catch also covers the NullPointerException thrown by the !! on username, password or
	 * config. It turns that exception into a dispatched error and a null result. Missing addresses
	 * become an empty list instead of failing.
	 */
	private fun createOpenVpnConfig(serverConfig: ServerConfig): RemoteProfile? {
		  return try {
				val username = serverConfig.username!!
				val password = serverConfig.password!!
				val addresses = serverConfig.addresses ?: emptyList()
				val config = serverConfig.config!!
				val ip = serverConfig.ip
				val apps = serverConfig.apps
				val enableSplit = serverConfig.enableSplit
				val adBlockerDns = serverConfig.adBlockerDns
				RemoteProfile(username, password, addresses, config, ip, apps, enableSplit, adBlockerDns)
		  } catch (e: Exception) {
				val status = ErrorCodes.codeNoConnection()
				val message = "createOpenVpnConfig: ${e.message} serverConfig = $serverConfig"
				errorDispatcher.dispatch(listOf(ApiError(message = message, status = status)))
				null
		  }
	}

	/**
	 * Builds a Shadowsocks Profile with a v2ray plugin string and persists it through
	 * ProfileManager. It then converts the saved profile into a SealedConfig together with the
	 * server IP and the split-tunnel settings.
	 */
	private suspend fun createSwsConfig(serverConfig: ServerConfig): SealedConfig {
		  // Split tunnel mode 0 means the selected apps bypass the tunnel.
		  val bypass = vpnConfigGateway.alreTiaModeFlow().first() == 0
		  // An app list exists only while split tunnelling is enabled. The mode decides between
		  // the excluded and the included list.
		  val apps = if (vpnConfigGateway.alreTiaEnabledFlow().first()) {
				if (bypass) vpnConfigGateway.excludedAppsFlow().first() else vpnConfigGateway.includedAppsFlow().first()
		  } else {
				null
		  }
		  val customDns = if (vpnConfigGateway.customDnsEnabledFlow().first()) vpnConfigGateway.customDnsFlow().first() else null
		  val profile = Profile()
		  profile.bypass = bypass
		  profile.dirty = true
		  // Apps are joined one per line, and the field is left empty when split tunnelling is
		  // off.
		  profile.individual = apps?.joinToString("\n") ?: ""
		  profile.host = serverConfig.host!!
		  profile.ipv6 = false
		  profile.method = serverConfig.encryption!!
		  profile.name = ""
		  profile.password = serverConfig.password?.trim() ?: ""
		  val pluginPath = serverConfig.plugin_path
		  val pluginHost = serverConfig.plugin_host
		  val pluginTls = serverConfig.plugin_tls
		  // The tls segment is added only when plugin_tls is exactly 1. For example, path "/ws",
		  // host "h" and tls 1 give "v2ray;path=/ws;loglevel=debug;host=h;tls", while any other
		  // tls value leaves the string ending in "host=h;".
		  val tls: String = if (pluginTls != null && pluginTls == 1) "tls" else ""
		  profile.plugin = "v2ray;path=${pluginPath};loglevel=debug;host=${pluginHost};${tls}"
		  // Per-app proxying turns on only when a non-empty app list was read above.
		  profile.proxyApps = !apps.isNullOrEmpty()
		  profile.remoteDns = customDns?.shuffled()?.firstOrNull() ?: (serverConfig.dns?.firstOrNull() ?: "0.0.0.0")
		  profile.remotePort = serverConfig.port!!
		  profile.route = "all"
		  profile.rx = 0L
		  profile.subscription = Profile.SubscriptionStatus.UserConfigured
		  profile.tx = 0L
		  profile.udpFallback = null
		  profile.udpdns = false
		  profile.userOrder = 0L
		  val savedProfile = ProfileManager.createProfile(profile)
		  AppLogs.tag("ProfileLogger").log(savedProfile.toString())
		  val ip = serverConfig.ip
		  // Unlike apps above, this list is read whether or not split tunnelling is enabled. The
		  // mode is read again from the flow.
		  val selectedApps = if (vpnConfigGateway.alreTiaModeFlow().first() != 0) {
				vpnConfigGateway.includedAppsFlow().first()
		  } else {
				vpnConfigGateway.excludedAppsFlow().first()
		  }
		  return savedProfile.toProfileRecord(ip, selectedApps, vpnConfigGateway.alreTiaModeFlow().first())
	}

	/**
	 * Builds the WireGuard bundle from the server fields and the local private key. When custom
	 * DNS is enabled and the gateway returns a list, that list replaces the server's DNS entirely.
	 * Mode 0 selects excluded apps and any other mode selects included apps, the same mapping the
	 * sws builder uses.
	 */
	private suspend fun createWgConfig(serverConfig: ServerConfig, privateKey: String): SealedConfig {
		  val customDnsEnabled = vpnConfigGateway.customDnsEnabledFlow().first()
		  val publicKey = serverConfig.publicKey
		  val endpoint = serverConfig.endpoint
		  val customDns = if (customDnsEnabled) vpnConfigGateway.customDnsFlow().first() else null
		  val dns = customDns ?: serverConfig.dns
		  val address = serverConfig.address
		  val port = serverConfig.port
		  val apps = if (vpnConfigGateway.alreTiaEnabledFlow().first()) {
				if (vpnConfigGateway.alreTiaModeFlow().first() != 0) {
					  vpnConfigGateway.includedAppsFlow().first()
				} else {
					  vpnConfigGateway.excludedAppsFlow().first()
				}
		  } else {
				null
		  }
		  val mode = vpnConfigGateway.alreTiaModeFlow().first()
		  return ConfigBundle(
				publicKey,
				privateKey,
				endpoint,
				dns,
				address,
				port,
				apps,
				mode,
				serverConfig.username,
				serverConfig.password,
				serverConfig.domain
		  )
	}

	/**
	 * Read only when the selected protocol is "automatic", to get the concrete protocol to use.
	 */
	private suspend fun fetchAutomaticProtocol(): String? {
		  return vpnConfigGateway.automaticProtocolFlow().first()
	}

	/**
	 * Uses the location parameter only for the server request; talteRen.connect is given
	 * currentLocation and an empty address. An error response is handled and talteRen.connect is
	 * still called. processConfigResponse then dispatches the errors and returns null.
	 */
	private suspend fun startSwsConnection(
		  token: String,
		  protocol: String,
		  publicKey: String,
		  privateKey: String,
		  location: Location2,
		  credential: Credential,
		  isAutomatic: Boolean
	): SealedConfig? {
		  connectJob?.cancel()
		  // Because the job starts lazily, the request runs only once await below starts it. It is
		  // stored in connectJob first, so stop can cancel it. Running in GlobalScope makes it
		  // independent of the caller's job.
		  val job = GlobalScope.async(start = CoroutineStart.LAZY) {
				val response = vpnConfigGateway.fetchServerConfig(token, protocol, location, publicKey)
				if (response is NetworkError) {
					  handleError(response)
				}
				talteRen.connect(protocol, isAutomatic, currentLocation!!, "", credential, this@VpnInteractor)
				processConfigResponse(response, privateKey)
		  }
		  connectJob = job
		  return job.await()
	}

	/**
	 * Builds the config from a locally fetched region config rather than from a server response.
	 * The settings flows are read before the null check, and a missing credential or region config
	 * returns null without dispatching anything. Conversion failures are reported through the
	 * callback. talteRen.connect runs only when both a location and an address exist. Any path
	 * that ends without a config dispatches one generic no-connection error.
	 */
	private suspend fun getLocalConfig(
		  protocol: String,
		  location: String,
		  credential: Credential?,
		  privateKey: String,
		  domain: String?,
		  isAutomatic: Boolean
	): SealedConfig? {
		  val regionConfig = vpnConfigGateway.fetchRegionConfig(protocol, location)
		  val bypass = vpnConfigGateway.alreTiaModeFlow().first() == 0
		  val apps = if (vpnConfigGateway.alreTiaEnabledFlow().first()) {
				if (vpnConfigGateway.alreTiaModeFlow().first() != 0) {
					  vpnConfigGateway.includedAppsFlow().first()
				} else {
					  vpnConfigGateway.excludedAppsFlow().first()
				}
		  } else {
				null
		  }
		  val customDns = if (vpnConfigGateway.customDnsEnabledFlow().first()) vpnConfigGateway.customDnsFlow().first() else null
		  if (credential == null || regionConfig == null) {
				return null
		  }
		  val serverConfig = regionConfig.toServerConfigWithError(
				credential.username,
				credential.password,
				protocol,
				apps,
				bypass,
				customDns,
				domain
		  ) { error ->
				val status = ErrorCodes.codeNoConnection()
				val message = "getLocalConfig: ${error.message} protocol: $protocol, location: $location, domain: $domain"
				errorDispatcher.dispatch(listOf(ApiError(message = message, status = status)))
		  }
		  val address = serverConfig?.address
		  if (currentLocation != null && address != null) {
				talteRen.connect(protocol, isAutomatic, currentLocation!!, address, credential, this)
		  }
		  if (serverConfig != null) {
				val config = processServerConfig(serverConfig, privateKey)
				if (config != null) {
					  return config
				}
		  }
		  val status = ErrorCodes.codeNoConnection()
		  val message = "getLocalConfig: Config is null for protocol: $protocol, location: $location, domain: $domain"
		  errorDispatcher.dispatch(listOf(ApiError(message = message, status = status)))
		  return null
	}

	/**
	 * Returns the non-empty domains of the region's items, or null when there is no region config.
	 * For example, items with domains "a", null and "" give ["a"].
	 */
	private suspend fun getDomains(protocol: String, location: Location2): List<String>? {
		  return vpnConfigGateway.fetchRegionConfig(protocol, location.region)?.items
				?.map { item -> item.domain ?: "" }
				?.filter { it.isNotEmpty() }
	}

	/**
	 * An error result is discarded as null, which execute then treats as a missing protocol.
	 */
	private suspend fun fetchSelectedProtocol(): String? {
		  return when (val result = selectedProtocolInteractor(EmptyParams()).await()) {
				is Success -> result.data.protocol
				is ErrorResult -> null
		  }
	}

	/**
	 * Requests a WireGuard server config for the credentials, the public key and the domain,
	 * passing an empty string when the domain is null. With skipRotatorUpdate set, as in
	 * connectTo, talteRen.connect is never called. The success branch reads currentLocation with
	 * !!, while the error branch checks it for null first.
	 */
	private suspend fun startWireGuard(
		  username: String,
		  password: String,
		  domain: String?,
		  publicKey: String,
		  privateKey: String,
		  skipRotatorUpdate: Boolean = false,
		  isAutomatic: Boolean = false
	): SealedConfig? {
		  connectJob?.cancel()
		  // Unlike the sws path, this job starts right away and is awaited below.
		  val job = GlobalScope.async {
				when (val result = wireGuardConfigInteractor(
					  GetServerConfig.Request(username, password, publicKey, domain ?: "")
				).await()) {
					  is Success -> {
							val serverConfig = result.data.config
							// The credentials and domain are written onto the returned config. The
							// protocol is forced to "wg" so that createVpnConfig takes the
							// WireGuard branch whatever the response carried.
							serverConfig.username = username
							serverConfig.password = password
							serverConfig.protocol = "wg"
							serverConfig.domain = domain
							if (domain != null && !skipRotatorUpdate) {
								  talteRen.connect("wg", isAutomatic, currentLocation!!, domain, Credential(username, password), this@VpnInteractor)
							}
							processServerConfig(serverConfig, privateKey)
					  }
					  is ErrorResult -> {
							if (domain != null && currentLocation != null && !skipRotatorUpdate) {
								  talteRen.connect("wg", isAutomatic, currentLocation!!, domain, Credential(username, password), this@VpnInteractor)
							}
							errorDispatcher.dispatch(result.errors)
							null
					  }
				}
		  }
		  connectJob = job
		  return job.await()
	}

	private suspend fun fetchCredential(): Credential? {
		  // Forces a credential refresh. Failures are dispatched and reported to the caller as
		  // null.
		  return when (val result = credentialFetcher(CredentialFetcher.ForceUpdateRequest()).await()) {
				is Success -> result.data.credential
				is ErrorResult -> {
					  errorDispatcher.dispatch(result.errors)
					  null
				}
		  }
	}

	/**
	 * Checks cancellation before building, so a cancelled job neither builds nor saves a config.
	 * It returns the built config directly, without reading it back from the gateway.
	 */
	private suspend fun processServerConfig(serverConfig: ServerConfig, privateKey: String): SealedConfig? {
		  coroutineContext.ensureActive()
		  val config = createVpnConfig(serverConfig, privateKey)
		  config?.let { vpnConfigGateway.saveConfig(it) }
		  return config
	}

	/**
	 * On success it builds and saves the config. On error it dispatches the response errors and
	 * returns null. A null build, or a gateway with no current config, ends in a generic
	 * no-connection error naming the protocol and addresses.
	 */
	private suspend fun processConfigResponse(response: NetworkResult<ServerConfig>, privateKey: String): SealedConfig? {
		  var created: SealedConfig? = null
		  when (response) {
				is NetworkSuccess -> {
					  coroutineContext.ensureActive()
					  val config = createVpnConfig(response.data, privateKey)
					  config?.let { vpnConfigGateway.saveConfig(it) }
					  created = config
				}
				is NetworkError -> {
					  coroutineContext.ensureActive()
					  errorDispatcher.dispatch(response.errors)
					  return null
				}
		  }
		  // Once createVpnConfig has built a config, the result is read back from the gateway.
		  val currentConfig = if (created != null) vpnConfigGateway.currentConfigFlow().first() else null
		  if (currentConfig != null) {
				return currentConfig
		  }
		  val status = ErrorCodes.codeNoConnection()
		  // Only a success response reaches this line, because the error branch has already
		  // returned.
		  val serverConfig = (response as NetworkSuccess).data
		  val addresses = serverConfig.addresses
		  val message = "processConfigResponse: Config is null for protocol: ${serverConfig.protocol}, location: ${addresses?.joinToString()}"
		  errorDispatcher.dispatch(listOf(ApiError(message = message, status = status)))
		  return null
	}

	/**
	 * The location falls back to the region of currentLocation, and a missing location fails
	 * before any key is read. Protocols outside "wg", "sws", "tcp", "udp" and "ipsec" give a null
	 * config. For example, "xorTcp" leads to a non-forced stop, a DISCONNECTED status, a
	 * dispatched error and a failure result, even though createVpnConfig could build it.
	 */
	private suspend fun resolveConfigAndStart(
		  protocol: String,
		  credential: Credential,
		  token: String,
		  location: String? = null,
		  domain: String? = null,
		  isAutomatic: Boolean = false
	): AppResult<Completed> {
		  val locationName = location ?: currentLocation?.region
		  if (locationName == null) {
				errorDispatcher.dispatch(listOf(ApiError(status = ErrorCodes.codeNoConnection())))
				vpnManager.updateStatus(ConnectionState.DISCONNECTED, TAG, "location is null", true)
				return failure(listOf(ApiError(message = "location is null", status = ErrorCodes.codeNoConnection())))
		  }
		  val privateKey = vpnConfigGateway.privateKeyFlow().first()
		  // The public key is derived from the stored private key.
		  val publicKey = vpnConfigGateway.publicKeyFlow(privateKey).first()
		  val config: SealedConfig? = when (protocol) {
				"wg" -> {
					  vpnManager.updateStatus(ConnectionState.CONFIGURATION, TAG)
					  // An explicit domain wins; otherwise a random WireGuard domain of the
					  // current region is used. With no domain, no request is made and the config
					  // stays null.
					  val wgDomain = domain ?: getDomains("wg", currentLocation!!)?.randomOrNull()
					  val wgConfig = if (wgDomain.isNullOrEmpty()) {
							null
					  } else {
							startWireGuard(credential.username, credential.password, wgDomain, publicKey, privateKey, isAutomatic = isAutomatic)
					  }
					  // Checked after the request finishes. If the manager went DISCONNECTED in
					  // the meantime, the call fails without starting the tunnel, even when a
					  // config was built.
					  if (vpnManager.getState() == ConnectionStatus.DISCONNECTED) {
							return failure(listOf(ApiError(message = "resolveConfigAndStart ServerType.WG ", status = ErrorCodes.codeNoConnection())))
					  }
					  wgConfig
				}
				"sws" -> startSwsConnection(token, protocol, publicKey, privateKey, currentLocation!!, credential, isAutomatic)
				"tcp", "udp", "ipsec" -> getLocalConfig(protocol, locationName, credential, privateKey, domain, isAutomatic)
				else -> null
		  }
		  if (config != null) {
				// Any non-null config saves this literal as the user name and starts the tunnel.
				tokenGateway.saveUserName("VALID")
				vpnManager.start(config)
				return success(Completed())
		  }
		  // The failure path stops the tunnel without forcing it, then reports DISCONNECTED and a
		  // no-connection error.
		  stopVpn(false)
		  vpnManager.updateStatus(ConnectionState.DISCONNECTED, TAG, "config is null", true)
		  errorDispatcher.dispatch(listOf(ApiError(status = ErrorCodes.codeNoConnection())))
		  return failure(listOf(ApiError(message = "resolveConfigAndStart configFuture == null ", status = ErrorCodes.codeNoConnection())))
	}

	/**
	 * Only these four states count as connecting; DISCONNECTED and every other state do not.
	 */
	private fun isConnectingState(connectionState: ConnectionStatus): Boolean {
		  return connectionState == ConnectionStatus.CONNECTING || (connectionState == ConnectionStatus.CONNECTED) || (connectionState == ConnectionStatus.CONFIGURATION) || (connectionState == ConnectionStatus.RECONNECT)
	}

	/**
	 * Picks a random freemium config set and builds one ConfigIke per item. Each uses the stored
	 * token's username and password, or empty strings, with no app list, split tunnelling off and
	 * the item's DNS. When no freemium configs exist, nothing is started and nothing is reported.
	 */
	private suspend fun startFreemiumVpn() {
		  val items = vpnConfigGateway.freemiumConfigsFlow().first().randomOrNull()?.items
		  val token = vpnConfigGateway.tokenFlow().first()
		  val configs = items?.map { item ->
				ConfigIke(item.address, token?.username ?: "", token?.password ?: "", null, false, item.dns.toList())
		  }
		  if (configs != null) {
				vpnManager.start(ServerGroup(items?.firstOrNull()?.ip, configs, true))
		  }
	}

	/**
	 * When a tunnel is active or connecting, it marks RECONNECT, stops the tunnel without forcing
	 * it and pauses 300 ms. yield then lets other coroutines run and throws if this coroutine was
	 * cancelled.
	 */
	private suspend fun reconnectIfNeeded() {
		  if (isConnectingState(vpnManager.getState())) {
				vpnManager.updateStatus(ConnectionState.RECONNECT, TAG)
				stopVpn(false)
				delay(300L)
		  }
		  yield()
	}

	private suspend fun stopVpn(force: Boolean) {
		  // Only stop passes true here; every other path stops without forcing.
		  stopVpnInteractor(StopVpnInteractor.Params(force)).await()
	}

	/**
	 * The debug panel's connect to one server (debugpanel.connecttoip): a Shadowsocks server's
	 * config as it is, or the one server of [regionConfig] over [protocol] with the account's
	 * credential, as the rotator's connect to a server builds it.
	 */
	suspend fun connectTo(serverConfig: ServerConfig?, protocol: String = "sws", regionConfig: RegionConfig? = null) {
		  // Stops any active tunnel first. It returns silently, starting nothing, when no
		  // credential can be had, when regionConfig lacks a region on the local path, or when the
		  // chosen path yields no config. A given serverConfig takes precedence over protocol, and
		  // its built config is started without any talteRen.connect call.
		  reconnectIfNeeded()
		  val privateKey = vpnConfigGateway.privateKeyFlow().first()
		  val credential = vpnConfigGateway.credentialFlow().first() ?: fetchCredential() ?: return
		  // The domain is taken from the first region item only.
		  val domain = regionConfig?.items?.firstOrNull()?.domain
		  val config = when {
				serverConfig != null -> processServerConfig(serverConfig, privateKey)
				protocol == "wg" -> startWireGuard(credential.username, credential.password, domain, vpnConfigGateway.publicKeyFlow(privateKey).first(), privateKey, skipRotatorUpdate = true)
				else -> getLocalConfig(protocol, regionConfig?.region ?: return, credential, privateKey, domain, false)
		  } ?: return
		  vpnManager.start(config)
	}

	override suspend fun stop() {
		  // Cancels any pending config request before forcing the stop, so a late response cannot
		  // start a new tunnel.
		  connectJob?.cancel()
		  stopVpn(true)
	}

	override suspend fun tryConnect(
		  protocol: String,
		  location: String,
		  domain: String,
		  credential: Credential?,
		  shouldChangeProtocol: Boolean,
		  isAutomatic: Boolean
	) {
		  // Returns without any effect when there is no credential, when sws is requested without
		  // a token, or when the VPN is already CONNECTED. The result of resolveConfigAndStart is
		  // discarded, and a missing token is passed as an empty string.
		  if (credential == null) return
		  if (protocol == "sws" && tokenGateway.tokenFlow.first() == null) return
		  if (vpnManager.getState() == ConnectionStatus.CONNECTED) return
		  if (shouldChangeProtocol) {
				changeProtocol(protocol)
		  }
		  reconnectIfNeeded()
		  connectJob?.cancel()
		  resolveConfigAndStart(protocol, credential, tokenGateway.tokenFlow.first() ?: "", location, domain, isAutomatic)
	}

	override suspend fun execute(params: EmptyParams, token: String): AppResult<Completed> {
		  // Does the same stop-and-wait as reconnectIfNeeded before resolving the protocol.
		  if (isConnectingState(vpnManager.getState())) {
				vpnManager.updateStatus(ConnectionState.RECONNECT, TAG)
				stopVpn(false)
				delay(300L)
		  }
		  yield()
		  val selectedProtocol = fetchSelectedProtocol()
		  // "automatic" is replaced by the stored automatic protocol. A null or empty result from
		  // either source fails with DISCONNECTED.
		  val isAutomatic = selectedProtocol == "automatic"
		  val protocol = if (isAutomatic) fetchAutomaticProtocol() else selectedProtocol
		  if (protocol == null || TextUtils.isEmpty(protocol)) {
				vpnManager.updateStatus(ConnectionState.DISCONNECTED, TAG, "protocol is null", true)
				return failure(listOf(ApiError(message = "protocol is null", status = ErrorCodes.codeNoConnection())))
		  }
		  yield()
		  // The cached credential is used first, and a forced fetch happens only when it is
		  // missing.
		  val credential = vpnConfigGateway.credentialFlow().first() ?: fetchCredential()
		  if (credential == null) {
				errorDispatcher.dispatch(listOf(ApiError(status = ErrorCodes.codeNoConnection())))
				vpnManager.updateStatus(ConnectionState.DISCONNECTED, TAG, "credential is null", true)
				return failure(listOf(ApiError(message = "credential is null", status = ErrorCodes.codeNoConnection())))
		  }
		  val locationResult = getSelectedLocationMobileInteractor(EmptyParams()).await()
		  // Any non-success location result clears currentLocation, which fails the call just
		  // below.
		  currentLocation = if (locationResult is Success) {
				locationResult.data.location
		  } else {
				null
		  }
		  if (currentLocation == null) {
				errorDispatcher.dispatch(listOf(ApiError(status = ErrorCodes.codeNoConnection())))
				vpnManager.updateStatus(ConnectionState.DISCONNECTED, TAG, "location is null", true)
				return failure(listOf(ApiError(message = "location is null", status = ErrorCodes.codeNoConnection())))
		  }
		  // talteRen is reset and the manager is marked connecting only after every precondition
		  // has passed, so early failures leave both untouched.
		  talteRen.reset()
		  vpnManager.setConnecting(true)
		  val locationName = currentLocation?.region
		  return resolveConfigAndStart(protocol, credential, token, locationName, isAutomatic = isAutomatic)
	}

	override suspend fun handle(params: EmptyParams): AppResult<Completed> {
		  // The cloaking flag is read once per call. When cloaking is enabled, the call reports
		  // success even if startFreemiumVpn found no configs and started nothing.
		  val cloakingEnabled = cloakingGateway.isCloakingEnabled().first()
		  if (!cloakingEnabled) {
				return super.handle(params)
		  }
		  startFreemiumVpn()
		  return success(Completed())
	}

	companion object {
		/**
		 * Passed as the source of every status update made here.
		 */
		private const val TAG = "VpnInteractor"
	}
}
