/*
 * Backs the VPN configuration gateway with four per-protocol config stores (IKEv2/ipsec, TCP, UDP,
 * WireGuard), a key-value storage DAO and the account API. Server lists arrive either from an
 * encrypted bundled asset (refreshConfigs) or from the backend (fetchRemoteServerConfigs, then
 * saveServerConfigs), and are mapped per protocol into entities and written to the matching store.
 * Readers turn store items back into region groups through toServerGroup. Backend calls pass
 * through mapResponseWithContext from ApiResultMapper, and the ones that need a device token get
 * it from deviceToken, which registers the device and saves its token on first use. Ping samples
 * and the connected flag live only in memory.
 */
package app.vpn.sync

import api.response.ApiResultMapper
import app.clock.TimeFormatter
import app.device2.DeviceUtils
import app.foreground.AppUtils
import app.location2.Location2
import app.serverconfig.mapper.ConfigPing
import app.serverconfig.mapper.Credential
import app.serverconfig.mapper.FreemiumConfigs
import app.serverconfig.mapper.FreemiumDeviceRequestData
import app.serverconfig.mapper.ServerConfigRequestData
import app.serverconfig.mapper.Token
import app.serverconfig.mapper.toIkev2Entity
import app.serverconfig.mapper.toProtocolConfigs
import app.serverconfig.mapper.toServerGroup
import app.serverconfig.mapper.toTcpEntity
import app.serverconfig.mapper.toUdpEntity
import app.serverconfig.mapper.toWgEntity
import app.servers.ConfigResponse
import app.servers.ProtocolConfigs
import app.servers.SealedConfig
import app.servers.ServerAddress
import app.storage.AccountApi
import app.storage.StorageDao
import app.sync.ConfigStore
import app.sync.ConnectionDao
import app.sync.SyncStore
import vpn.config.ConfigWgRequestData
import asset.reader.AssetReader
import com.google.gson.Gson
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import crypto.EncryptionUtils
import vpnconfig.VpnConfigGateway
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.servers.RegionConfig
import com.alrelin.api.model.remote.ServerConfig
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import unnamed.TcpDao as ConfigTcpDao

/**
 * The four config stores each take the same kind of calls (processList, queryByKind, updateLoad,
 * loadPending, items), so most methods pick one of them by a protocol string or fan out to all
 * four.
 */
class ConfigRepositoryImpl(
    private val repositoryStore: StorageDao,
    private val repositoryApi: AccountApi,
    private val parseFileAsset: AssetReader,
    private val encryptionUtilsProvider: EncryptionUtils,
    private val deviceUtilsProvider: DeviceUtils,
    private val configIkev2Dao: SyncStore,
    private val configTcpDao: ConfigTcpDao,
    private val configUdpDao: ConnectionDao,
    private val configWgDao: ConfigStore,
    private val appUtilsProvider: AppUtils,
    private val timeUtilsProvider: TimeFormatter
) : ApiResultMapper(), VpnConfigGateway, KoinComponent {

    /**
     * Ping samples for averagePing. The copy-on-write list lets averagePing iterate a snapshot
     * while addPing appends from other coroutines. Duplicates are kept, and no method here removes
     * an entry.
     */
    private val pingResults: MutableList<ConfigPing> = CopyOnWriteArrayList()
    /**
     * Starts false. As a StateFlow it gives new collectors the latest value and skips setting a
     * value equal to the current one.
     */
    private val connectedState = MutableStateFlow(false)
    private val pingingState = MutableStateFlow(false)

    suspend fun verifyCode(
        email: String,
        code: String
    ) = mapResponseWithContext(repositoryApi.getLocationConfig(email, code))

    /**
     * The list is read when this is called, not when the flow is collected, so the flow emits that
     * one snapshot. Both "wg" and "automatic" use the WireGuard store, and any other string gives
     * a flow that emits null.
     */
    suspend fun loadConfigs(protocol: String) = when (protocol) {
        "tcp" -> flowOf(configTcpDao.items.map { it.toServerGroup() })
        "udp" -> flowOf(configUdpDao.items.map { it.toServerGroup() })
        "ipsec" -> flowOf(configIkev2Dao.items.map { it.toServerGroup() })
        "wg", "automatic" ->
            flowOf(configWgDao.items.map { it.toServerGroup() })

        else -> flowOf(null)
    }

    /**
     * Returns null for an unknown protocol and also when the store has no match for the region.
     */
    suspend fun findConfig(protocol: String, regionId: String) =
        when (protocol) {
            "wg" ->
                configWgDao.queryByKind(regionId, 1)
                    ?.toServerGroup()

            "tcp" ->
                configTcpDao.queryByKind(regionId, 1)
                    ?.toServerGroup()

            "udp" ->
                configUdpDao.queryByKind(regionId, 1)
                    ?.toServerGroup()

            "ipsec" ->
                configIkev2Dao.queryByKind(regionId, 1)
                    ?.toServerGroup()

            else -> null
        }


    /**
     * Averages with integer division over this region's samples. For example, samples 30 and 41
     * give 71 / 2 = 35. A region with no samples gives -1, which getPing turns into null.
     */
    fun averagePing(region: String): Int {
        val pings = pingResults
            .filter { it.region == region }
            .map { it.ping }
        return if (pings.isNotEmpty()) {
            (pings.sum() / pings.size)
        } else {
            -1
        }
    }

    fun addPing(ping: ConfigPing) {
        pingResults.add(ping)
    }

    fun setConnected(connected: Boolean) {
        connectedState.value = connected
    }

    fun observeConnected(): Flow<Boolean> = connectedState

    /**
     * coroutineScope returns only after all four writes finish. If one write throws, the others
     * are cancelled and the exception is rethrown. A protocol whose list is null still gets a
     * launched child, but that child does nothing.
     */
    suspend fun launchSync(configs: ProtocolConfigs) {
        val ipsec = configs.ipsec
        val tcp = configs.tcp
        val udp = configs.udp
        val wireguard = configs.wireguard
        coroutineScope {
            launch { ipsec?.let { list -> configIkev2Dao.processList(list.map { it.toIkev2Entity() }) } }
            launch { tcp?.let { list -> configTcpDao.processList(list.map { it.toTcpEntity() }) } }
            launch { udp?.let { list -> configUdpDao.processList(list.map { it.toUdpEntity() }) } }
            launch { wireguard?.let { list -> configWgDao.processList(list.map { it.toWgEntity() }) } }
        }
    }

    /**
     * The host must be a bare host name, because the https scheme is prepended here. The body
     * carries the device id, public key and location, and the mapped API result is returned
     * untyped.
     */
    suspend fun registerWgKey(
        deviceId: String,
        publicKey: String,
        location: String,
        host: String
    ): Any? {
        val requestData = ConfigWgRequestData(
            deviceId,
            publicKey,
            location
        )
        val url = "https://$host"
        return mapResponseWithContext(repositoryApi.stopVpn(requestData, url))
    }

    /**
     * Builds the same request and URL as registerWgKey, but calls the start endpoint and returns a
     * typed server config result.
     */
    suspend fun updateWgKey(
        deviceId: String,
        publicKey: String,
        location: String,
        host: String
    ): AppResult<ServerConfig> {
        val requestData = ConfigWgRequestData(
            deviceId,
            publicKey,
            location
        )
        val url = "https://$host"
        return mapResponseWithContext(repositoryApi.startVpn(requestData, url))
    }

    /**
     * The key is derived when this is called, not when the flow is collected. A string that is not
     * a valid Base64 WireGuard key makes the call throw.
     */
    suspend fun derivePublicKey(privateKeyStr: String) =
        flowOf(KeyPair(Key.fromBase64(privateKeyStr)).publicKey.toBase64())

    /**
     * A store is refilled only when its loadPending() returns 0. If no store qualifies, the method
     * returns before the asset is read or decrypted. For example, if only the WireGuard store
     * returns 0, only that store is refilled. The stores are written one after another.
     */
    suspend fun refreshConfigs() {
        val loadIpsec = configIkev2Dao.loadPending() == 0
        val loadTcp = configTcpDao.loadPending() == 0
        val loadUdp = configUdpDao.loadPending() == 0
        val loadWireGuard = configWgDao.loadPending() == 0

        if (!loadIpsec && !loadTcp && !loadUdp && !loadWireGuard) return

        val responseConfig = decryptAndParseConfig(CONFIG_FILE)

        if (loadIpsec) {
            // The non-null assertion throws if the decrypted config has no list for this protocol,
            // and any stores already written stay written.
            val ipsec = responseConfig.ipsec!!
            configIkev2Dao.processList(
                ipsec.asSequence().map { it.toIkev2Entity() }.toList()
            )
        }

        if (loadTcp) {
            val tcp = responseConfig.tcp!!
            configTcpDao.processList(
                tcp.asSequence().map { it.toTcpEntity() }.toList()
            )
        }

        // UDP entries are built from the TCP server list
        if (loadUdp) {
            val tcp = responseConfig.tcp!!
            configUdpDao.processList(
                tcp.asSequence().map { it.toUdpEntity() }.toList()
            )
        }

        if (loadWireGuard) {
            val wireguard = responseConfig.wireguard!!
            configWgDao.processList(
                wireguard.asSequence().map { it.toWgEntity() }.toList()
            )
        }
    }

    /**
     * Reads the asset, decrypts it with CONFIG_KEY, and parses the JSON with Gson into
     * ConfigResponse. It takes the data field and converts it to per-protocol lists. Malformed
     * JSON makes Gson throw, and the error reaches refreshConfigs.
     */
    private fun decryptAndParseConfig(fileName: String): ProtocolConfigs {
        val ciphertext = parseFileAsset.readAsset(fileName)

        // Decrypt the configuration data
        val decryptedText = encryptionUtilsProvider.decrypt(
            CONFIG_KEY, ciphertext
        )

        // Parse JSON string into a data object
        val configResponse = Gson()
            .fromJson(decryptedText, ConfigResponse::class.java).data

        // Convert to Configs format
        return configResponse.toProtocolConfigs()
    }

    /**
     * The request body takes the region and type from the location, plus the token and key. The id
     * is passed to the API call separately.
     */
    suspend fun updateServerConfig(
        id: String,
        token: String,
        location: Location2,
        key: String
    ): AppResult<ServerConfig> {
        val requestData = ServerConfigRequestData(
            location.region,
            token,
            location.type,
            key
        )
        return mapResponseWithContext(repositoryApi.getServerConfig(id, requestData))
    }

    suspend fun registerDevice() =
        mapResponseWithContext(repositoryApi.requestFreemiumDevice(buildDeviceInfo()))

    suspend fun signInWithToken(
        token: String,
        refCode: String
    ) = mapResponseWithContext(repositoryApi.getCredential(token, refCode))

    /**
     * Language is the default locale's language and country joined by an underscore, for example
     * "en" and "US" give "en_US". A locale with no country gives "en_".
     */
    private fun buildDeviceInfo(): FreemiumDeviceRequestData {
        return FreemiumDeviceRequestData(
            version = appUtilsProvider.appVersion().toString(),
            deviceOs = deviceUtilsProvider.platform(),
            model = deviceUtilsProvider.platformVersion(),
            timezone = timeUtilsProvider.timeZoneId,
            name = deviceUtilsProvider.deviceName(),
            deviceId = deviceUtilsProvider.udid(),
            language = "${Locale.getDefault().language}_${Locale.getDefault().country}"
        )
    }

    suspend fun loadAccount(token: String) =
        mapResponseWithContext(repositoryApi.getFreemiumWgConfigs(token))

    suspend fun clearSession() =
        mapResponseWithContext(repositoryApi.getDnsGuard())

    override suspend fun fetchServerShadowSocksConfigs(token: String) =
        mapResponseWithContext(repositoryApi.getShadowSocksConfigs(token))

    suspend fun countConfigs() = configWgDao.count()

    suspend fun loadAllConfigs() =
        configWgDao.loadAll()

    suspend fun removeItems(id: String, values: Array<String>) =
        mapResponseWithContext(repositoryApi.getProtocolConfigs(id, *values))

    suspend fun deleteWgConfig(id: Int) =
        configWgDao.deleteById(id)

    /**
     * Null lists are skipped without launching. The present lists are written concurrently, and
     * the call returns once all of them finish.
     */
    suspend fun saveConfigs(configs: ProtocolConfigs) {
        coroutineScope {
            configs.wireguard?.let { list ->
                launch { configWgDao.processList(list.map { it.toWgEntity() }) }
            }
            configs.udp?.let { list ->
                launch { configUdpDao.processList(list.map { it.toUdpEntity() }) }
            }
            configs.tcp?.let { list ->
                launch { configTcpDao.processList(list.map { it.toTcpEntity() }) }
            }
            configs.ipsec?.let { list ->
                launch { configIkev2Dao.processList(list.map { it.toIkev2Entity() }) }
            }
        }
    }

    /**
     * Sends the same id and load to all four stores at once. Each store decides whether that id
     * matches any of its rows.
     */
    suspend fun updateServerLoad(serverId: Int, load: Int) {
        coroutineScope {
            launch { configIkev2Dao.updateLoad(serverId, load) }
            launch { configTcpDao.updateLoad(serverId, load) }
            launch { configUdpDao.updateLoad(serverId, load) }
            launch { configWgDao.updateLoad(serverId, load) }
        }
    }

    override suspend fun saveFreemiumConfigs(configs: Array<FreemiumConfigs>) {
        repositoryStore.saveFreemiumConfigs(configs)
    }

    fun observeSelectedProtocol() = repositoryStore.getVpnProtocol()

    suspend fun saveServerId(id: Int) {
        repositoryStore.saveLocationType(id)
    }

    suspend fun saveConnectedAt(time: Long) {
        repositoryStore.setStartRunningVpnService(time)
    }

    suspend fun saveLastSyncTime(time: Long) {
        repositoryStore.saveLastConfigUpdate(time)
    }

    suspend fun saveSealedConfig(config: SealedConfig) {
        repositoryStore.saveSelectedConfig(config)
    }

    override suspend fun saveCredential(credential: Credential) {
        repositoryStore.saveCredential(credential)
    }

    /**
     * Writes the same flag that observeAutoConnect, alreTiaEnabledFlow and setState use.
     */
    suspend fun setAutoConnect(enabled: Boolean) {
        repositoryStore.setAlreTiaState(enabled)
    }

    fun observeSelectedServer() = repositoryStore.getSelectedConfig()

    fun observeAutoConnect() = repositoryStore.getAlreTiaState()

    fun observeCredential() = repositoryStore.getCredential()

    fun observeFreemiumConfigs() =
        repositoryStore.getFreemiumConfigs().map { it }

    suspend fun setKillSwitch(enabled: Boolean) {
        repositoryStore.setAdblockerEnabledState(enabled)
    }

    fun observeToken() = repositoryStore.getDeviceRegistrationData()

    fun observeSealedConfig() = repositoryStore.getSelectedConfig()

    /**
     * Uses the same addApp call as excludePackage, with the region as the entry name and the
     * server id as the level.
     */
    suspend fun saveRegionServer(region: String, serverId: Int) {
        repositoryStore.addApp(region, serverId)
    }

    fun observeServerId() = repositoryStore.getDisconnectCount()

    override suspend fun clearStore() {
        repositoryStore.clearAll()
    }

    suspend fun saveRegionPing(region: String, ping: Int) {
        repositoryStore.removeApp(region, ping)
    }

    suspend fun saveSelectedProtocol(protocol: String) {
        repositoryStore.setVpnProtocol(protocol)
    }

    fun observeConnectedAt() = repositoryStore.getStartRunningVpnService()

    fun observeLastSyncTime() = repositoryStore.getLastConfigUpdate()

    suspend fun saveAlreTiaMode(mode: Int) {
        repositoryStore.setAlreTiaType(mode)
    }

    suspend fun resetSettings() {
        repositoryStore.incrementDisconnectCount()
    }

    fun observeKillSwitch() = repositoryStore.getAdblockerState()

    fun observeRefCode() = repositoryStore.getWgPrivateKey()

    suspend fun readDeviceId() = repositoryStore.getLastCredentialsUpdate()

    fun observeLanguage() = repositoryStore.observeDefaultProtocol()

    fun observeAlreTiaApps() = repositoryStore.getAllowedApps()

    fun observeAlreTiaMode() = repositoryStore.getAlreTiaType()

    suspend fun saveRefCode(refCode: String) {
        repositoryStore.updateWgPrivateKey(refCode)
    }

    override suspend fun saveToken(token: Token) {
        repositoryStore.updateRegisteredDeviceInfo(token)
    }

    suspend fun observeRegionPings() =
        repositoryStore.getCustomDns().map { it }

    suspend fun saveLanguage(language: String) {
        repositoryStore.saveRegion(language)
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        repositoryStore.setDeviceRegistered(enabled)
    }

    suspend fun saveAlreTiaApps(apps: List<String>) {
        repositoryStore.saveCustomDns(apps)
    }

    fun observeNotificationsEnabled() = repositoryStore.getDeviceRegistered()

    fun observeSelectedRegion() = repositoryStore.getDisallowedApps()

    // The VPN configuration as the location list, the connect and the protocol use cases read it.
    // Double VPN, blocked, unavailable and custom regions are kept by no store of this program yet.

    override val isDoubleVpnEnabled: Flow<Boolean> = flowOf(false)

    /**
     * Because this returns an empty list, locationsFor also returns an empty list for every type.
     */
    override fun getBlockedRegions(type: Int): List<String> = emptyList()

    override fun getUnavailableRegions(): List<String> = emptyList()

    override fun customLocations(): List<String> = emptyList()

    /**
     * Maps the -1 "no samples" result of averagePing to null. Any average of zero or more is
     * returned unchanged.
     */
    override fun getPing(region: String): Int? = averagePing(region).takeIf { it >= 0 }

    /** The regions of the type that the location list leaves out (the blocked ones): a stored location there is not connected to. */
    override fun locationsFor(type: Int): List<String> = getBlockedRegions(type)

    override suspend fun setRegion(region: String) = repositoryStore.saveRegion(region)

    override suspend fun setType(type: Int) = repositoryStore.saveLocationType(type)

    override fun observeVpnConfig(): Flow<String?> = observeSelectedProtocol()

    override fun userProtocol(): Flow<String?> = observeSelectedProtocol()

    override fun deviceProtocol(): Flow<String?> = repositoryStore.observeDefaultProtocol()

    override suspend fun applyProtocol(protocol: String) = saveSelectedProtocol(protocol)

    override fun automaticProtocolFlow(): Flow<String?> = repositoryStore.observeDefaultProtocol()

    override suspend fun applyDefaultProtocol(protocol: String) = repositoryStore.setDefaultProtocol(protocol)

    override fun alreTiaEnabledFlow(): Flow<Boolean> = observeAutoConnect()

    override fun alreTiaModeFlow(): Flow<Int> = observeAlreTiaMode()

    override fun includedAppsFlow(): Flow<Set<String>?> = observeAlreTiaApps()

    override fun excludedAppsFlow(): Flow<Set<String>?> = repositoryStore.getDisallowedApps()

    override suspend fun setState(enabled: Boolean) = repositoryStore.setAlreTiaState(enabled)

    override suspend fun setSplitTunnelingMode(mode: Int) = repositoryStore.setAlreTiaType(mode)

    // The store's level 0 is the excluded set, level 1 the included one.
    override suspend fun excludePackage(packageName: String, type: Int) =
        repositoryStore.addApp(packageName, if (type == 0) 0 else 1)

    /**
     * The type is folded to two levels. 0 stays 0, and any other value, such as 2, becomes 1, the
     * same mapping excludePackage uses.
     */
    override suspend fun routePackage(packageName: String, type: Int) =
        repositoryStore.removeApp(packageName, if (type == 0) 0 else 1)

    override fun customDnsEnabledFlow(): Flow<Boolean> = observeKillSwitch()

    override fun customDnsFlow(): Flow<List<String>?> = repositoryStore.getCustomDns()

    /** The device's WireGuard private key, made and stored on first use. */
    override fun privateKeyFlow(): Flow<String> = repositoryStore.getWgPrivateKey().map { stored ->
        stored as String? ?: KeyPair().privateKey.toBase64().also { repositoryStore.updateWgPrivateKey(it) }
    }

    override suspend fun publicKeyFlow(privateKey: String): Flow<String> = derivePublicKey(privateKey)

    override fun tokenFlow(): Flow<Token?> = observeToken()

    override fun freemiumFlow(): Flow<Boolean> = repositoryStore.getDeviceRegistered()

    override suspend fun setFreemiumState(registered: Boolean) = repositoryStore.setDeviceRegistered(registered)

    override suspend fun fetchToken(): AppResult<Token> = registerDevice()

    override suspend fun fetchFreemiumConfigs(authorization: String): AppResult<Array<FreemiumConfigs>> =
        mapResponseWithContext(repositoryApi.getFreemiumWgConfigs(authorization))

    override fun freemiumConfigsFlow(): Flow<Array<FreemiumConfigs>> = repositoryStore.getFreemiumConfigs()

    override fun credentialFlow(): Flow<Credential?> = observeCredential()

    /**
     * Widens the store's value to a nullable Long, so collectors see null when nothing has been
     * saved.
     */
    override fun lastFetchTime(): Flow<Long?> = repositoryStore.getLastCredentialsUpdate().map { it as Long? }

    /** The VPN credential of this device, asked with the device's token (registered once). */
    override suspend fun requestCredential(tag: String, token: String): AppResult<Credential> =
        when (val deviceToken = deviceToken()) {
            is Success -> signInWithToken(deviceToken.value, tag)
            is ErrorResult -> deviceToken
        }

    /** The token that the backend gave this device; the device is registered on first use. */
    private suspend fun deviceToken(): AppResult<String> {
        // A stored token with an access token is reused. If the token or its access token is null,
        // the device is registered again on each call.
        observeToken().first()?.accessToken?.let { return Success(it) }
        // On success the new token is saved before its access token is returned, and a missing
        // access token becomes an empty string.
        return when (val registered = registerDevice()) {
            is Success -> Success(registered.value.also { saveToken(it) }.accessToken ?: "")
            is ErrorResult -> registered
        }
    }

    override suspend fun saveFetchTime(time: Long) = repositoryStore.saveLastCredentialsUpdate(time)

    override suspend fun getRegionConfigs(protocol: String): Flow<List<RegionConfig>?> = loadConfigs(protocol)

    override suspend fun fetchRegionConfig(protocol: String, region: String): RegionConfig? = findConfig(protocol, region)

    override suspend fun fetchServerConfig(token: String, protocol: String, location: Location2, publicKey: String): AppResult<ServerConfig> =
        updateServerConfig(token, protocol, location, publicKey)

    override suspend fun getServerConfig(username: String, password: String, publicKey: String, domain: String): AppResult<ServerConfig> =
        updateWgKey(username, password, publicKey, domain)

    override suspend fun saveConfig(config: SealedConfig) = saveSealedConfig(config)

    override fun currentConfigFlow(): Flow<SealedConfig?> = observeSealedConfig().map { it as SealedConfig? }

    override fun lastRefreshTimeFlow(): Flow<Long?> = observeLastSyncTime().map { it as Long? }

    /**
     * flow builds a cold flow, so unlike loadConfigs the store items are read again on each
     * collection.
     */
    override fun serverConfigsFlow(): Flow<List<RegionConfig>> = flow { emit(configWgDao.items.map { it.toServerGroup() }) }

    /** Every protocol's server configs of every region, from the backend with the device's token. */
    override suspend fun fetchRemoteServerConfigs(): AppResult<ProtocolConfigs> =
        when (val deviceToken = deviceToken()) {
            is Success -> mapResponseWithContext(repositoryApi.getProtocolConfigs(deviceToken.value, "ipsec", "tcp", "udp", "wg"))
            is ErrorResult -> deviceToken
        }

    /**
     * The sync time is written only after every store write succeeds. If saveConfigs throws, the
     * previous sync time stays.
     */
    override suspend fun saveServerConfigs(configs: ProtocolConfigs) {
        saveConfigs(configs)
        saveLastSyncTime(System.currentTimeMillis())
    }

    override suspend fun updateConfig(token: String, region: String): AppResult<ProtocolConfigs> =
        verifyCode(token, region)

    override suspend fun reportStatus(id: Int, onlineStatus: Int) = updateServerLoad(id, onlineStatus)

    override fun setPinging(pinging: Boolean) {
        pingingState.value = pinging
    }

    /**
     * Flattens WireGuard region groups into one address per server. Servers without an IPv4
     * address are dropped, and a null server id becomes 0.
     */
    override suspend fun getServers(): List<ServerAddress> = configWgDao.items.map { it.toServerGroup() }
        .flatMap { group -> group.items.orEmpty().mapNotNull { item -> item.ipv4?.let { ServerAddress(group.region, item.id ?: 0, it) } } }

    override fun updatePing(ping: ConfigPing) = addPing(ping)

    companion object {
        // Asset name that decryptAndParseConfig reads for refreshConfigs.
        private const val CONFIG_FILE = "xyz.json"

        // Key passed to EncryptionUtils.decrypt in decryptAndParseConfig.
        private const val CONFIG_KEY = "CONFIG_KEY_PLACEHOLDER"
    }
}
